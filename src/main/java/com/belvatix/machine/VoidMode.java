package com.belvatix.machine;

/**
 * What a multiblock does with outputs it cannot store. {@link #PROTECT}
 * voids nothing and is the fallback for unknown values.
 */
public enum VoidMode {
    PROTECT,
    VOID_ITEMS,
    VOID_FLUIDS,
    VOID_BOTH;

    public boolean voidsItems() {
        return this == VOID_ITEMS || this == VOID_BOTH;
    }

    public boolean voidsFluids() {
        return this == VOID_FLUIDS || this == VOID_BOTH;
    }

    public VoidMode next() {
        // Cycles in declaration order and wraps from VOID_BOTH back to PROTECT.
        return values()[(ordinal() + 1) % values().length];
    }

    public static VoidMode byOrdinal(int ordinal) {
        // Out-of-range ordinals fall back to PROTECT. Reordering the constants changes what stored
        // ordinals mean.
        return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : PROTECT;
    }

    /** Looks up a mode by name, falling back to {@link #PROTECT}. */
    public static VoidMode byName(String name) {
        for (VoidMode mode : values()) if (mode.name().equals(name)) return mode;
        return PROTECT;
    }
}
