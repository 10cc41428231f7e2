package com.belvatix.item;

/**
 * The larger fluid cells, one per metal, each with a fixed capacity.
 */
public enum LargeFluidCell {
    /**
     * Capacities are millibuckets: 8_000 is eight buckets.
     */
    STEEL("steel", "Steel", 8_000),
    ALUMINIUM("aluminium", "Aluminium", 16_000),
    STAINLESS_STEEL("stainless_steel", "Stainless Steel", 32_000),
    TITANIUM("titanium", "Titanium", 48_000),
    TUNGSTENSTEEL("tungstensteel", "Tungstensteel", 64_000);

    /** The material id (also part of the item id: large_{metal}_fluid_cell). */
    public final String metal;
    /** Display name of the metal. */
    public final String metalName;
    /** The cell's fixed capacity. */
    public final int millibuckets;

    LargeFluidCell(String metal, String metalName, int millibuckets) {
        this.metal = metal;
        this.metalName = metalName;
        this.millibuckets = millibuckets;
    }

    /**
     * For example STAINLESS_STEEL gives large_stainless_steel_fluid_cell.
     */
    public String itemId() {
        return "large_" + metal + "_fluid_cell";
    }
}
