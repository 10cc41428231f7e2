package com.belvatix.space;

/** Balance numbers for the orbit station and its modules, kept in one place. */
public final class OrbitBalance {
    /** The platform's gravity. */
    public static final double STATION_GRAVITY = 0.10;
    public static final int STATION_TIER = 3;
    /** Height of the station deck. */
    public static final int STATION_Y = 64;
    /** The platform: 4 gives a 9×9 square. */
    public static final int PLATFORM_RADIUS = 4;
    public static final int ARRIVAL_RADIUS = 2;

    /** Dock offset from the core, along +Z (south). */
    public static final int DOCK_OFFSET = 3;

    /** Percent of the launch fuel charged when launching from a station. */
    public static final int STOPOVER_FUEL_PERCENT = 50;
    /** Extra reach granted when launching from a station. */
    public static final int STOPOVER_REACH = 1;

    /** The elevator's height in blocks. */
    public static final int ELEVATOR_HEIGHT = 16;

    public static final int MODULE_INTERVAL = 100;
    public static final int MINING_LUBRICANT = 100;
    /** Mining port modules per tier. */
    public static final String[] MINING_TIERS = {"UV", "UHV", "SV"};
    /**
     * Indexed in step with MINING_TIERS and MINING_ORES. Each tier costs four times the one
     * before.
     */
    public static final int[] MINING_EU = {131_072, 524_288, 2_097_152};
    /** Ores per mining module sweep, by tier. */
    public static final int[] MINING_ORES = {4, 12, 32};

    /** Pump port modules per tier. */
    public static final String[] PUMP_TIERS = {"UV", "UHV", "SV"};
    public static final int[] PUMP_EU = {131_072, 524_288, 2_097_152};
    /**
     * Indexed in step with PUMP_TIERS. Each tier's multiplier is four times the previous one.
     */
    public static final int[] PUMP_MULTIPLIER = {40, 160, 640};

    /** Assembler port modules, with their parallels by tier. */
    public static final String[] ASSEMBLER_TIERS = {"UV", "UHV", "SV"};
    public static final int[] ASSEMBLER_PARALLEL = {4, 16, 64};

    /**
     * The siphon has a single tier, so its numbers are plain values rather than per-tier arrays.
     */
    public static final String SIPHON_TIER = "LuV";
    public static final int SIPHON_INTERVAL = 20;
    public static final int SIPHON_EU = 7_680;
    public static final int SIPHON_MULTIPLIER = 2;

    private OrbitBalance() {}
}
