// Stand-in for the host: a value of the NBT-like data format (compound, list, number, string or array).
package net.minecraft.nbt;

import java.util.Arrays;

public interface Tag {
    Tag copy();
}

record ValueTag(Object value) implements Tag {
    static final ValueTag EMPTY = new ValueTag(null);

    @Override
    public Tag copy() {
        if (value instanceof int[] a) return new ValueTag(a.clone());
        if (value instanceof long[] a) return new ValueTag(a.clone());
        if (value instanceof byte[] a) return new ValueTag(a.clone());
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValueTag v && Arrays.deepEquals(new Object[] {value}, new Object[] {v.value});
    }

    @Override
    public int hashCode() { return Arrays.deepHashCode(new Object[] {value}); }

    @Override
    public String toString() {
        if (value instanceof String s) return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
        // Arrays print as [I;1, 2, 3] or [L;4, 5], with spaces and no element suffixes, where the
        // game prints [I;1,2,3] and [L;4L,5L].
        if (value instanceof int[] a) return "[I;" + Arrays.toString(a).replace("[", "").replace("]", "") + "]";
        if (value instanceof long[] a) return "[L;" + Arrays.toString(a).replace("[", "").replace("]", "") + "]";
        if (value instanceof byte[] a) return "[B;" + Arrays.toString(a).replace("[", "").replace("]", "") + "]";
        if (value instanceof Long l) return l + "L";
        if (value instanceof Float f) return f + "f";
        if (value instanceof Double d) return d + "d";
        if (value instanceof Byte b) return b + "b";
        if (value instanceof Short s) return s + "s";
        return String.valueOf(value);
    }
}
