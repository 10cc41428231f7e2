package com.belvatix.machine;

/**
 * Steam tuning constants.
 */
public final class SteamBalance {

    /** A bronze boiler produces at most this much steam a tick. */
    public static final int BOILER_MAX_STEAM_PER_TICK = 16;

    /** Maximum boiler heat. */
    public static final int BOILER_MAX_HEAT = 1000;

    /**
     * Derived from max heat: 1000 / 10 = 100. Changing BOILER_MAX_HEAT moves this as well.
     */
    public static final int BOILER_BOILING_HEAT = BOILER_MAX_HEAT / 10;

    /** Water to steam: 1 mB water -> 160 mB steam. */
    public static final int STEAM_PER_WATER = 160;

    public static final int BOILER_WATER_CAPACITY = 16000;

    public static final int BOILER_STEAM_CAPACITY = 16000;

    public static final float BOILER_EXPLOSION_POWER = 3.0f;

    /** Geothermal generator. */
    public static final int GEOTHERMAL_STEAM_PER_SOURCE = 3;
    /**
     * The cap equals two sources' worth at 3 steam each.
     */
    public static final int GEOTHERMAL_MAX_STEAM_PER_TICK = 6;
    public static final int GEOTHERMAL_INTERVAL = 20;
    public static final int GEOTHERMAL_TANK = 4000;

    /** Large boiler. */
    public static final int LARGE_BOILER_MAX_STEAM_PER_TICK = BOILER_MAX_STEAM_PER_TICK * 50;
    /**
     * The large boiler makes 16 * 50 = 800 steam a tick, so this is 800 / 10 = 80.
     */
    public static final int LARGE_BOILER_BURN_PER_TICK = LARGE_BOILER_MAX_STEAM_PER_TICK / 10;
    public static final int LARGE_BOILER_HEAT_RATE = 2;

    /** Steam-powered machines. */
    public static final int MACHINE_STEAM_PER_TICK = 8;
    public static final int STEAM_PER_EU = 2;
    public static final int LAVA_PER_BURN = 10;
    public static final int LAVA_BURN_TICKS = 200;
    public static final int LAVA_TANK = 16000;

    public static final int MACHINE_STEAM_CAPACITY = 16000;

    private SteamBalance() {
    }
}
