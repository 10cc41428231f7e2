package com.belvatix.hearth;

/**
 * Tunable numbers for the Hearth blocks.
 */
public final class HearthBalance {
    /**
     * Holds constants only and is never instantiated.
     */
    private HearthBalance() {
    }

    // Bellows
    public static final int BELLOWS_PUMP_TICKS = 20;
    public static final int BELLOWS_MAX_TICKS = 60;
    public static final int BELLOWS_RP = 4;
    public static final float BELLOWS_EXHAUSTION = 0.05f;

    // Tapping spout
    public static final int SPOUT_INTERVAL = 20;
    public static final int SPOUT_CUP = 16;

    // Skep hive
    public static final int SKEP_INTERVAL = 200;
    public static final int SKEP_COLONISE_CHANCE = 4;
    public static final int SKEP_HIVE_RANGE = 6;
    public static final int SKEP_FLOWER_RADIUS = 3;
    public static final int SKEP_MAX_FLOWERS = 8;
    public static final int SKEP_WORK_PER_LEVEL = 120;
    public static final int SKEP_MAX_HONEY = 4;
    public static final int SKEP_COMBS = 3;

    // Wicker fish trap
    public static final int TRAP_WATER = 16;
    /** Timer value at which the trap hauls a catch; bait makes the timer run twice as fast. */
    public static final int TRAP_TICKS = 2400;
    /**
     * Number of catch slots only. The trap's container is one larger because slot 0 holds bait, so
     * 4 here means five slots in all.
     */
    public static final int TRAP_SLOTS = 4;
    public static final int TRAP_JUNK_IN = 10;

    // Evaporating pan
    public static final int PAN_CAPACITY = 4000;
    public static final int PAN_SUN_TICKS_PER_MB = 3;
    public static final int PAN_HEAT_MB = 1;
    public static final int PAN_MB_PER_SALT = 1000;
    public static final int PAN_MAX_SALT = 16;

    public static final int COKE_TICKS_PER_BLOCK = 60;
    public static final int COKE_MIN = 5;
    public static final int COKE_MAX = 8;
}
