package com.belvatix.rotation;

/**
 * The rotational tuning, in one place.
 */
public final class RotationBalance {

    // --- Ticked motors ------------------------------------------------------

    /** Rotational power one crank turn delivers. */
    public static final int CRANK_RP = 8;
    /** Ticks per crank turn. */
    public static final int CRANK_TICKS = 20;
    /** Ticks per crank turn at the crank's limit. */
    public static final int CRANK_MAX_TICKS = 60;
    /** Hunger exhaustion per crank turn. */
    public static final float CRANK_EXHAUSTION = 0.1f;

    /** Rotational power the engine makes, and the steam it burns per rotational power. */
    public static final int ENGINE_RP = 16;
    /**
     * At full output the engine burns 16 × 2 = 32 mB of steam; its 4,000 mB tank covers 125 such
     * draws.
     */
    public static final int ENGINE_STEAM_PER_RP = 2;
    /** The engine's steam buffer, in mB. */
    public static final int ENGINE_TANK = 4000;

    public static final int MILL_RP = 4;

    /** What a dynamo draws, the share it converts, and its buffer. */
    public static final int DYNAMO_RP = 32;
    /**
     * A dynamo keeps 75% of its 32 RP draw, i.e. 24.
     */
    public static final int DYNAMO_PERCENT = 75;
    public static final int DYNAMO_BUFFER = 128;

    // --- Shafts and overflow ------------------------------------------------

    /** Shaft capacities: the most rotational power a run of each material carries. */
    public static final int WOOD_SHAFT_RP = 32;
    /**
     * A steel run carries eight times a wood run: 256 against 32.
     */
    public static final int STEEL_SHAFT_RP = 256;

    // --- The Wind -----------------------------------------------------------

    public static final int WIND_BASE_RP = 4;
    public static final int WIND_MIN_RP = 2;
    public static final int WIND_MAX_RP = 16;
    public static final int WIND_BLOCKS_PER_RP = 8;
    /** How many blocks deep the windmill looks in front of it. */
    public static final int WIND_SWEEP = 2;

    // --- Water power --------------------------------------------------------

    public static final int WATER_RP_PER_FLOW = 2;
    /**
     * The water cap of 18 is reached at nine flow units of 2 each.
     */
    public static final int WATER_MAX_RP = 18;
    public static final int STATION_RP = 8;
    public static final int STATION_RP_PER_CLICK = 32;
    /** The pump's draw, mB per stroke and tank size. */
    public static final int PUMP_RP = 4;
    /**
     * The pump's 8,000 mB tank holds 160 strokes of 50 mB.
     */
    public static final int PUMP_MB = 50;
    public static final int PUMP_TANK = 8000;

    /**
     * Equal to the steel shaft capacity of 256.
     */
    public static final int COUPLER_MAX_RP = 256;

    // --- External motion ----------------------------------------------------

    /** Create stress units per rotational power. */
    public static final int EXTERNAL_SU_PER_RP = 32;

    /**
     * Constants only; never instantiated.
     */
    private RotationBalance() {}
}
