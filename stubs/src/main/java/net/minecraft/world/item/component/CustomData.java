// Stand-in for the host: a stack's free-form tag data.
package net.minecraft.world.item.component;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import io.netty.buffer.ByteBuf;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());

    public static final Codec<CustomData> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CustomData data) {
            return DataResult.success(convert(NbtOps.INSTANCE, ops, data.tag));
        }

        @Override
        public <T> DataResult<CustomData> parse(DynamicOps<T> ops, T input) {
            return convert(ops, NbtOps.INSTANCE, input) instanceof CompoundTag tag ? DataResult.success(new CustomData(tag))
                    : DataResult.error(() -> "Not a compound: " + input);
        }
    };

    /**
     * Sends the tag as JSON text, where the game sends binary NBT, so number widths are lost on
     * the way: a float 2.0 is written as 2.0, read back as a whole number and arrives as an int 2,
     * and bytes and shorts also arrive as ints.
     */
    public static final StreamCodec<ByteBuf, CustomData> STREAM_CODEC = ByteBufCodecs.STRING_UTF8.map(
            text -> CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(text)).getOrThrow(),
            data -> CODEC.encodeStart(JsonOps.INSTANCE, data).getOrThrow().toString());

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public static void update(DataComponentType<CustomData> type, ItemStack stack, Consumer<CompoundTag> updater) {
        CompoundTag tag = stack.getOrDefault(type, EMPTY).copyTag();
        updater.accept(tag);
        if (tag.isEmpty()) stack.remove(type);
        else stack.set(type, new CustomData(tag));
    }

    /** Copies a value from one data format to another (maps, lists, strings and numbers). */
    static <A, B> B convert(DynamicOps<A> from, DynamicOps<B> to, A value) {
        DataResult<Map<String, A>> map = from.getMap(value);
        if (map.isSuccess()) {
            Map<String, B> out = new LinkedHashMap<>();
            map.getOrThrow().forEach((k, v) -> out.put(k, convert(from, to, v)));
            return to.createMap(out);
        }
        DataResult<List<A>> list = from.getList(value);
        if (list.isSuccess()) return to.createList(list.getOrThrow().stream().map(v -> convert(from, to, v)).toList());
        DataResult<Number> number = from.getNumberValue(value);
        if (number.isSuccess()) {
            Number n = number.getOrThrow();
            if (n instanceof Integer || n instanceof Short || n instanceof Byte) return to.createInt(n.intValue());
            if (n instanceof Long) return to.createLong(n.longValue());
            double d = n.doubleValue();
            if (n instanceof Double || n instanceof Float || d != Math.rint(d)) return to.createDouble(d);
            return d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE ? to.createInt(n.intValue()) : to.createLong(n.longValue());
        }
        DataResult<String> string = from.getStringValue(value);
        if (string.isSuccess()) return to.createString(string.getOrThrow());
        return to.empty();
    }

    public CompoundTag copyTag() { return tag.copy(); }

    public boolean isEmpty() { return tag.isEmpty(); }

    public boolean contains(String key) { return tag.contains(key); }

    @Override
    public boolean equals(Object o) { return o instanceof CustomData c && c.tag.equals(tag); }

    @Override
    public int hashCode() { return tag.hashCode(); }

    @Override
    public String toString() { return tag.toString(); }
}
