// Stand-in for the host: a string-keyed map of NBT-like values with typed getters (Optional or with a default).
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Keeps keys in insertion order, where the game's compound uses a hash map with no set order.
 */
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {}

    public Tag put(String key, Tag value) {
        if (value == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return tags.put(key, value);
    }

    public void putInt(String key, int value) { tags.put(key, new ValueTag(value)); }
    public void putLong(String key, long value) { tags.put(key, new ValueTag(value)); }
    public void putDouble(String key, double value) { tags.put(key, new ValueTag(value)); }
    public void putBoolean(String key, boolean value) { tags.put(key, new ValueTag((byte) (value ? 1 : 0))); }
    public void putString(String key, String value) { tags.put(key, new ValueTag(value)); }
    public void putIntArray(String key, int[] value) { tags.put(key, new ValueTag(value)); }

    public Tag get(String key) { return tags.get(key); }

    public boolean contains(String key) { return tags.containsKey(key); }

    public <T> void store(String key, Codec<T> codec, DynamicOps<Tag> ops, T value) {
        put(key, codec.encodeStart(ops, value).getOrThrow(IllegalStateException::new));
    }

    public <T> Optional<T> read(String key, Codec<T> codec, DynamicOps<Tag> ops) {
        return Optional.ofNullable(get(key)).flatMap(t -> codec.parse(ops, t).result());
    }

    public void remove(String key) { tags.remove(key); }

    /**
     * Returns a copy, so removing keys from it leaves the tag unchanged, whereas the game returns
     * the map's live key set.
     */
    public Set<String> keySet() { return new LinkedHashSet<>(tags.keySet()); }

    public boolean isEmpty() { return tags.isEmpty(); }

    private Optional<Number> number(String key) {
        return tags.get(key) instanceof ValueTag v && v.value() instanceof Number n ? Optional.of(n) : Optional.empty();
    }

    public Optional<Integer> getInt(String key) { return number(key).map(Number::intValue); }
    public int getIntOr(String key, int fallback) { return getInt(key).orElse(fallback); }
    public Optional<Long> getLong(String key) { return number(key).map(Number::longValue); }
    public long getLongOr(String key, long fallback) { return getLong(key).orElse(fallback); }
    public Optional<Double> getDouble(String key) { return number(key).map(Number::doubleValue); }
    public double getDoubleOr(String key, double fallback) { return getDouble(key).orElse(fallback); }
    public Optional<Boolean> getBoolean(String key) { return number(key).map(n -> n.byteValue() != 0); }
    public boolean getBooleanOr(String key, boolean fallback) { return getBoolean(key).orElse(fallback); }

    public Optional<String> getString(String key) {
        return tags.get(key) instanceof ValueTag v && v.value() instanceof String s ? Optional.of(s) : Optional.empty();
    }

    public String getStringOr(String key, String fallback) { return getString(key).orElse(fallback); }

    public Optional<int[]> getIntArray(String key) {
        return tags.get(key) instanceof ValueTag v && v.value() instanceof int[] a ? Optional.of(a) : Optional.empty();
    }

    public Optional<CompoundTag> getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(String key) { return getCompound(key).orElseGet(CompoundTag::new); }

    public Optional<ListTag> getList(String key) {
        return tags.get(key) instanceof ListTag l ? Optional.of(l) : Optional.empty();
    }

    public ListTag getListOrEmpty(String key) { return getList(key).orElseGet(ListTag::new); }

    @Override
    public CompoundTag copy() {
        CompoundTag out = new CompoundTag();
        tags.forEach((k, v) -> out.tags.put(k, v.copy()));
        return out;
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("{");
        tags.forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(k).append(':').append(v));
        return b.append('}').toString();
    }
}
