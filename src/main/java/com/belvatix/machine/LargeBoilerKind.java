/*
 * Each constant pairs a boiler block id and display name with the block ids of its three casings,
 * a scale factor and a heat rate. The steam, fuel-burn and pollution figures are all derived from
 * the scale factor alone.
 */
package com.belvatix.machine;

/**
 * The four large boiler kinds. Each builds from a matching firebox casing,
 * wall casing and pipe casing.
 */
public enum LargeBoilerKind {
    //                id                           name                      firebox                     wall                     pipe                        scale rate
    BRONZE("large_bronze_boiler", "Large Bronze Boiler", "bronze_firebox_casing", "bronze_plated_bricks", "steel_pipe_casing", 1, 2),
    STEEL("large_steel_boiler", "Large Steel Boiler", "steel_firebox_casing", "solid_steel_casing", "steel_pipe_casing", 2, 2),
    TITANIUM("large_titanium_boiler", "Large Titanium Boiler", "titanium_firebox_casing", "stable_titanium_casing", "titanium_pipe_casing", 4, 3),
    TUNGSTENSTEEL("large_tungstensteel_boiler", "Large Tungstensteel Boiler", "tungstensteel_firebox_casing", "robust_casing", "tungstensteel_pipe_casing", 8, 4);

    public final String blockId;
    public final String displayName;
    public final String firebox;
    public final String wall;
    public final String pipe;
    public final int scale;
    public final int heatRate;

    LargeBoilerKind(String blockId, String displayName, String firebox, String wall, String pipe, int scale, int heatRate) {
        this.blockId = blockId;
        this.displayName = displayName;
        this.firebox = firebox;
        this.wall = wall;
        this.pipe = pipe;
        this.scale = scale;
        this.heatRate = heatRate;
    }

    /**
     * True for exactly two kinds, TITANIUM and TUNGSTENSTEEL. BRONZE and STEEL return false.
     */
    public boolean canSuperheat() {
        return this == TITANIUM || this == TUNGSTENSTEEL;
    }

    /**
     * Linear in scale: TITANIUM, scale 4, gives 800 x 4 = 3200.
     */
    public int maxSteamPerTick() {
        return 800 * scale;
    }

    /**
     * Burn and pollution scale the same way. TUNGSTENSTEEL, scale 8, burns 640 per tick and
     * pollutes 9600 per second.
     */
    public int burnPerTick() {
        return 80 * scale;
    }

    public int pollutionPerSecond() {
        return 1200 * scale;
    }
}
