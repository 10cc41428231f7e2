package com.belvatix.machine;

import java.util.Map;

/** The Crucible's thermal constants and the melting points of the metals it can hold. */
public final class CrucibleMetals {

    /** The temperature of an unheated Crucible. */
    public static final int AMBIENT = 300;
    public static final int MAX_TEMPERATURE = 1600;

    /**
     * Heating from AMBIENT to MAX_TEMPERATURE takes (1600 - 300) / 4 = 325 ticks, and cooling back
     * down takes 1300 ticks.
     */
    public static final int HEAT_PER_TICK = 4;

    public static final int COOL_PER_TICK = 1;

    public static final int CAPACITY_MB = 2304;

    public static final int MELT_INTERVAL = 10;

    public static final double ALLOY_TOLERANCE = 0.1;

    // Melting points, by material name.
    private static final Map<String, Integer> MELTING_POINTS = Map.ofEntries(
            Map.entry("tin", 505),
            Map.entry("lead", 601),
            Map.entry("zinc", 693),
            Map.entry("bismuth", 545),
            Map.entry("antimony", 904),
            Map.entry("silver", 1235),
            Map.entry("gold", 1337),
            Map.entry("copper", 1358),
            Map.entry("red_alloy", 1200),
            Map.entry("bronze", 1223),
            Map.entry("brass", 1200),
            Map.entry("electrum", 1300),
            Map.entry("soldering_alloy", 520),
            Map.entry("battery_alloy", 700),
            Map.entry("cupronickel", 1500),
            Map.entry("nickel", 1728),
            Map.entry("iron", 1811),
            Map.entry("invar", 1700),
            Map.entry("steel", 1750));

    /** The melting point of {@code material}; unlisted materials read -1. */
    public static int meltingPoint(String material) {
        // Names must match exactly, in lowercase with underscores, e.g. "red_alloy". The -1 for an
        // unknown name cannot collide with a listed point.
        return MELTING_POINTS.getOrDefault(material, -1);
    }

    /** Every listed melting point. */
    public static Map<String, Integer> meltingPoints() {
        // The map comes from Map.ofEntries, so it cannot be modified and its iteration order is
        // unspecified.
        return MELTING_POINTS;
    }

    private CrucibleMetals() {}
}
