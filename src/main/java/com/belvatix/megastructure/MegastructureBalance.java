package com.belvatix.megastructure;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <b>The single source of numbers for the megastructures.</b> To rebalance,
 * change a number here. Machine-specific behaviour lives with the machine;
 * these are the shared quantities it uses.
 */
public final class MegastructureBalance {
    /**
     * Every field and method is static, so the class is never instantiated.
     */
    private MegastructureBalance() {}

    // --- Hadron Collider ---------------------------------------------------
    /** Power draw while colliding. */
    public static final int COLLIDER_EU_PER_TICK = 1_966_080;
    public static final int COLLIDER_TICKS = 400; // 20 s
    /** Plasma consumed per run. */
    public static final int COLLIDER_PLASMA_MB = 1_000;
    /** Yield per plasma kind. */
    public static final Map<String, Integer> COLLIDER_YIELD = new LinkedHashMap<>();
    static {
        // A LinkedHashMap keeps these entries in the order listed, so iteration follows that
        // order.
        COLLIDER_YIELD.put("helium_plasma", 10);
        COLLIDER_YIELD.put("argon_plasma", 16);
        COLLIDER_YIELD.put("iron_plasma", 24);
        COLLIDER_YIELD.put("nickel_plasma", 28);
    }
    /** The gas a spent plasma returns as; only the light plasmas have one. */
    public static final Map<String, String> COLLIDER_SPENT_GAS = new LinkedHashMap<>();
    static {
        // Plasmas with a yield but no entry here, such as iron and nickel, return no gas.
        COLLIDER_SPENT_GAS.put("helium_plasma", "helium");
        COLLIDER_SPENT_GAS.put("argon_plasma", "argon");
    }
    public static final int COLLIDER_SPENT_MB = 500;

    // --- Antimatter generator + reactor -----------------------------------
    /** Energy per mB of antimatter. */
    public static final long ANTIMATTER_EU_PER_MB = 200_000_000L;
    /** Matter consumed to annihilate one antimatter mB. */
    public static final int MATTER_PER_ANTIMATTER = 1;
    /** Internal EU buffer of the reactor. */
    public static final int REACTOR_MAX_EU = 134_217_728;
    /** Matter feeds — energy per mB fed. */
    public static final Map<String, Integer> MATTER_FUELS = new LinkedHashMap<>();
    static {
        MATTER_FUELS.put("hydrogen", 100);
        MATTER_FUELS.put("deuterium", 125);
        MATTER_FUELS.put("tritium", 150);
    }

    // --- Starship ----------------------------------------------------------
    public static final String LAUNCH_TIER = "UHV";
    /** Launch burn and power draw. */
    public static final int LAUNCH_TICKS = 200;
    public static final int LAUNCH_EU_PER_TICK = 1_966_080;
    public static final int LAUNCH_PROPELLANT_MB = 4_000;

    // --- Dyson Swarm -------------------------------------------------------
    /** Drone half-life in ticks. */
    public static final long SWARM_HALF_LIFE_TICKS = 168_000L;
    /** EU pumped from the receiver grid per drone per tick. */
    public static final int EU_PER_MODULE = 32_768;
    /** Largest swarm the receiver array can use. */
    public static final int RECEIVER_MAX_MODULES = 2_048;

    // --- Singularity Compressor -------------------------------------------
    public static final String SINGULARITY_TIER = "SV";
    /**
     * This is four times COLLIDER_EU_PER_TICK.
     */
    public static final int SINGULARITY_EU_PER_TICK = 7_864_320;
    public static final int SINGULARITY_TICKS = 1_200; // 60 s
    public static final int MAX_PARALLEL = 256;
    /**
     * The compressor feeds stabilizer only at or below MAX - RESTORE, 98.5 here, so one feed never
     * overshoots this cap.
     */
    public static final double STABILITY_MAX = 100.0;
    /** Decay per tick at parallel 0; 256 copies double the rate. */
    public static final double STABILITY_DECAY = 0.2;
    /** Stability restored per stabilizer feed. */
    public static final double STABILIZER_RESTORE = 1.5;
    /** Stabilizer fluid: mB drained per feed. */
    public static final int STABILIZER_MB = 1;

    // --- Classic multiblock structure --------------------------------------
    /** Dense machine casing: 9 hull plates per block. */
    public static final int DENSE_PLATE_PLATES = 9;
    /** Any block in the build: 9 of its ingot. */
    public static final int BLOCK_INGOTS = 9;
    /** A diamond/coal block: 8 of its gem/item. */
    public static final int DIAMOND_COAL_BLOCKS = 8;

    /** Stability lost per tick for a batch of {@code parallel} copies. */
    public static double decay(int parallel) {
        // The parallel count is capped at MAX_PARALLEL. For example, 0 gives 0.2 per tick, 128
        // gives 0.3, and 256 or more gives 0.4. At 0.4 per tick, one 1.5 restore covers 3.75
        // ticks.
        return STABILITY_DECAY * (1.0 + Math.min(parallel, MAX_PARALLEL) / (double) MAX_PARALLEL);
    }
}
