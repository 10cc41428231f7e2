// Stand-in for the host: saved entity or block entity data tagged with its type.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

public final class TypedEntityData<T> {
    public static <T> Codec<TypedEntityData<T>> codec(Codec<T> typeCodec) {
        return new Codec<>() {
            @Override
            public <O> DataResult<O> encodeStart(DynamicOps<O> ops, TypedEntityData<T> data) {
                DataResult<O> id = typeCodec.encodeStart(ops, data.type);
                if (id.isError()) return id;
                Map<String, O> out = new LinkedHashMap<>();
                out.put("id", id.getOrThrow());
                ops.getMap(CustomData.convert(NbtOps.INSTANCE, ops, data.tag)).result().ifPresent(out::putAll);
                return DataResult.success(ops.createMap(out));
            }

            @Override
            public <O> DataResult<TypedEntityData<T>> parse(DynamicOps<O> ops, O input) {
                return ops.getMap(input).flatMap(map -> {
                    O id = map.get("id");
                    if (id == null) return DataResult.error(() -> "Missing id");
                    DataResult<T> type = typeCodec.parse(ops, id);
                    if (type.isError()) return DataResult.error(() -> type.error().get().message());
                    Map<String, O> rest = new LinkedHashMap<>(map);
                    rest.remove("id");
                    CompoundTag tag = (CompoundTag) CustomData.convert(ops, NbtOps.INSTANCE, ops.createMap(rest));
                    return DataResult.success(new TypedEntityData<>(type.getOrThrow(), tag));
                });
            }
        };
    }

    private final T type;
    private final CompoundTag tag;

    private TypedEntityData(T type, CompoundTag tag) {
        this.type = type;
        this.tag = tag;
    }

    public static <T> TypedEntityData<T> of(T type, CompoundTag tag) {
        return new TypedEntityData<>(type, tag.copy());
    }

    public T type() { return type; }

    public CompoundTag copyTagWithoutId() { return tag.copy(); }

    public boolean contains(String key) { return tag.contains(key); }

    @Override
    public boolean equals(Object o) { return o instanceof TypedEntityData<?> d && d.type.equals(type) && d.tag.equals(tag); }

    @Override
    public int hashCode() { return type.hashCode() * 31 + tag.hashCode(); }
}
