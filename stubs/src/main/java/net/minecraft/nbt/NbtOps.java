// Stand-in for the host: the NBT-like data format as seen by codecs.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    /**
     * The empty value is a value tag holding null rather than the game's end tag; no getter here
     * reads it as a number, string or array.
     */
    @Override public Tag empty() { return ValueTag.EMPTY; }
    @Override public Tag createInt(int value) { return new ValueTag(value); }
    @Override public Tag createLong(long value) { return new ValueTag(value); }
    @Override public Tag createFloat(float value) { return new ValueTag(value); }
    @Override public Tag createDouble(double value) { return new ValueTag(value); }
    @Override public Tag createBoolean(boolean value) { return new ValueTag((byte) (value ? 1 : 0)); }
    @Override public Tag createString(String value) { return new ValueTag(value); }

    @Override
    public Tag createList(List<Tag> values) {
        ListTag list = new ListTag();
        list.addAll(values);
        return list;
    }

    @Override
    public Tag createMap(Map<String, Tag> values) {
        CompoundTag tag = new CompoundTag();
        values.forEach(tag::put);
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof ValueTag v && v.value() instanceof Number n ? DataResult.success(n)
                : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof ValueTag v && v.value() instanceof String s ? DataResult.success(s)
                : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<List<Tag>> getList(Tag input) {
        if (input instanceof ListTag l) return DataResult.success(List.copyOf(l));
        if (input instanceof ValueTag v && v.value() instanceof int[] a) {
            List<Tag> out = new java.util.ArrayList<>();
            for (int i : a) out.add(new ValueTag(i));
            return DataResult.success(out);
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + input);
        Map<String, Tag> out = new LinkedHashMap<>();
        for (String k : c.keySet()) out.put(k, c.get(k));
        return DataResult.success(out);
    }
}
