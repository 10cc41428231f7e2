// Stand-in for the host: the components a stack adds to or removes from its item's defaults.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, DataComponentPatch patch) {
            Map<String, T> out = new LinkedHashMap<>();
            for (var entry : patch.map.entrySet()) {
                if (entry.getValue().isPresent() && entry.getKey().codec() == null) continue;
                Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(entry.getKey());
                if (entry.getValue().isEmpty()) {
                    out.put("!" + id, ops.createMap(Map.of()));
                    continue;
                }
                DataResult<T> value = encodeValue(entry.getKey(), ops, entry.getValue().get());
                if (value.isError()) return DataResult.error(() -> id + ": " + value.error().get().message());
                out.put(id.toString(), value.getOrThrow());
            }
            return DataResult.success(ops.createMap(out));
        }

        @Override
        public <T> DataResult<DataComponentPatch> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(in -> {
                Map<DataComponentType<?>, Optional<Object>> changes = new LinkedHashMap<>();
                for (Map.Entry<String, T> entry : in.entrySet()) {
                    boolean removed = entry.getKey().startsWith("!");
                    Identifier id = Identifier.tryParse(removed ? entry.getKey().substring(1) : entry.getKey());
                    DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
                    if (type == null) return DataResult.error(() -> "Unknown component: " + entry.getKey());
                    if (removed) {
                        changes.put(type, Optional.empty());
                        continue;
                    }
                    if (type.codec() == null) return DataResult.error(() -> "Component is not saved: " + entry.getKey());
                    DataResult<?> value = type.codec().parse(ops, entry.getValue());
                    if (value.isError()) return DataResult.error(() -> entry.getKey() + ": " + value.error().get().message());
                    changes.put(type, Optional.of(value.getOrThrow()));
                }
                return DataResult.success(of(changes));
            });
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, DataComponentPatch> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public DataComponentPatch decode(RegistryFriendlyByteBuf buf) {
            int added = ByteBufCodecs.VAR_INT.decode(buf);
            int removed = ByteBufCodecs.VAR_INT.decode(buf);
            Map<DataComponentType<?>, Optional<Object>> map = new LinkedHashMap<>();
            for (int i = 0; i < added; i++) {
                DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.byId(ByteBufCodecs.VAR_INT.decode(buf));
                map.put(type, Optional.of(decodeValue(type, buf)));
            }
            for (int i = 0; i < removed; i++) {
                map.put(BuiltInRegistries.DATA_COMPONENT_TYPE.byId(ByteBufCodecs.VAR_INT.decode(buf)), Optional.empty());
            }
            return of(map);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, DataComponentPatch patch) {
            Map<DataComponentType<?>, Optional<Object>> synced = new LinkedHashMap<>();
            patch.map.forEach((type, value) -> {
                // A present component whose type has no stream codec is left out of the written
                // patch, so the receiver gets neither its value nor a removal. The game's patch
                // stream codec writes every entry, because every type there has a stream codec.
                if (value.isEmpty() || type.streamCodec() != null) synced.put(type, value);
            });
            int added = (int) synced.values().stream().filter(Optional::isPresent).count();
            ByteBufCodecs.VAR_INT.encode(buf, added);
            ByteBufCodecs.VAR_INT.encode(buf, synced.size() - added);
            for (var entry : synced.entrySet()) {
                if (entry.getValue().isEmpty()) continue;
                ByteBufCodecs.VAR_INT.encode(buf, BuiltInRegistries.DATA_COMPONENT_TYPE.getId(entry.getKey()));
                encodeValue(entry.getKey(), buf, entry.getValue().get());
            }
            for (var entry : synced.entrySet()) {
                if (entry.getValue().isPresent()) continue;
                ByteBufCodecs.VAR_INT.encode(buf, BuiltInRegistries.DATA_COMPONENT_TYPE.getId(entry.getKey()));
            }
        }
    };

    private final Map<DataComponentType<?>, Optional<Object>> map;

    private DataComponentPatch(Map<DataComponentType<?>, Optional<Object>> map) {
        this.map = map;
    }

    public static DataComponentPatch of(Map<DataComponentType<?>, Optional<Object>> changes) {
        return changes.isEmpty() ? EMPTY : new DataComponentPatch(Collections.unmodifiableMap(new LinkedHashMap<>(changes)));
    }

    public boolean isEmpty() { return map.isEmpty(); }

    public int size() { return map.size(); }

    public Set<Map.Entry<DataComponentType<?>, Optional<Object>>> entrySet() { return map.entrySet(); }

    @SuppressWarnings("unchecked")
    public <T> Optional<? extends T> get(DataComponentType<? extends T> type) {
        return (Optional<? extends T>) map.get(type);
    }

    private static Object decodeValue(DataComponentType<?> type, RegistryFriendlyByteBuf buf) {
        if (type.streamCodec() == null) throw new IllegalStateException("component type is not synchronized: " + type);
        return type.streamCodec().decode(buf);
    }

    @SuppressWarnings("unchecked")
    private static <T> void encodeValue(DataComponentType<T> type, RegistryFriendlyByteBuf buf, Object value) {
        if (type.streamCodec() == null) throw new IllegalStateException("component type is not synchronized: " + type);
        ((StreamCodec<RegistryFriendlyByteBuf, T>) type.streamCodec()).encode(buf, (T) value);
    }

    @SuppressWarnings("unchecked")
    private static <C, T> DataResult<T> encodeValue(DataComponentType<C> type, DynamicOps<T> ops, Object value) {
        if (type.codec() == null) return DataResult.error(() -> "Component is not saved");
        return type.codec().encodeStart(ops, (C) value);
    }

    @Override
    public boolean equals(Object o) { return o instanceof DataComponentPatch p && p.map.equals(map); }

    @Override
    public int hashCode() { return map.hashCode(); }

    @Override
    public String toString() { return map.toString(); }
}
