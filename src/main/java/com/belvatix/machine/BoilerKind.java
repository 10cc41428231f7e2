package com.belvatix.machine;

/**
 * The boilers that make steam out of water.
 */
public enum BoilerKind {
    /**
     * Arguments are block id, display name, most steam per tick, heat rate and whether the boiler
     * is solar.
     */
    SMALL_COAL("small_coal_boiler", "Small Coal Boiler", 16, 1, false),
    HIGH_PRESSURE_COAL("high_pressure_coal_boiler", "High Pressure Coal Boiler", 32, 2, false),
    LAVA("lava_boiler", "Lava Boiler", 30, 2, false),
    /**
     * The only solar kind, and also the one making the least steam per tick.
     */
    SOLAR("solar_boiler", "Solar Boiler", 6, 1, true);

    public final String blockId;

    public final String displayName;

    /** The most steam made per tick. */
    public final int maxSteamPerTick;

    public final int heatRate;

    /** Runs on daylight instead of fuel. */
    public final boolean solar;

    BoilerKind(String blockId, String displayName, int maxSteamPerTick, int heatRate, boolean solar) {
        this.blockId = blockId;
        this.displayName = displayName;
        this.maxSteamPerTick = maxSteamPerTick;
        this.heatRate = heatRate;
        this.solar = solar;
    }
}
