package com.belvatix.refining;

import com.belvatix.energy.VoltageTier;

import java.util.List;

/**
 * Balance numbers for the refining content: water purification, wafer and chip yields, ore
 * milling and flotation, and the Neutron Activator.
 */
public final class RefiningBalance {
    // ── Water purification ──────────────────────────────────────────────────────────────────────

    public static final int WATER_BATCH = 8000;

    /** 95% of the batch. */
    public static final int WATER_YIELD = 7600;

    /** 90% of the batch. */
    public static final int FILTER_YIELD = 7200;

    /** Twenty seconds. */
    public static final int WATER_TICKS = 400;

    public static final int WATER_PARALLEL = 16;

    // ── Wafer and chip yields ───────────────────────────────────────────────────────────────────

    public static final int[] WAFER_YIELDS = { 18, 20, 24 };
    /**
     * Each chip yield is half of the wafer yield at the same index: 9/18, 10/20, 12/24.
     */
    public static final int[] CHIP_YIELDS = { 9, 10, 12 };

    // ── Flotation and naquadah ─────────────────────────────────────────────────────────────────

    public static final int MILL_BATCH = 16;

    public static final int MILL_WATER = 2000;

    /** Chance that a grinding ball survives a run. */
    public static final double STEEL_BALL_SURVIVES = 0.8;
    public static final double TUNGSTENSTEEL_BALL_SURVIVES = 0.95;

    public static final int FLOTATION_BATCH = 16;

    /**
     * 24 out of a batch of 16 is 1.5 concentrate per ore.
     */
    public static final int FLOTATION_YIELD = 24;

    public static final int PINE_OIL_PER_RUN = 100;

    public static final int FLOTATION_WATER = 4000;

    public static final int ORE_PARALLEL = 8;

    // ── The Neutron Activator: gain, decay and equilibrium ─────────────────────────────────────

    public static final int MAX_MEV = 1200;

    /**
     * At IV with no signal, the four together add 4 * 2 = 8 MeV per tick.
     */
    public static final int ACCELERATORS = 4;

    /** Decay per tick is {@code DECAY_BASE + mev / DECAY_DIVISOR}. */
    public static final int DECAY_BASE = 1;
    /**
     * For example, a charge of 400 sheds 1 + 10 = 11 per tick.
     */
    public static final int DECAY_DIVISOR = 40;

    public static final int ACCELERATOR_EU_DIVISOR = 8;

    /**
     * A source burning alone settles the charge at 40 * (6 - 1) = 200 MeV, inside the thorium
     * window. 2400 ticks is two minutes.
     */
    public static final int SOURCE_MEV = 6;
    public static final int SOURCE_TICKS = 2400;

    /** Zero below IV, then 2 at IV and one more for each tier above. */
    public static int acceleratorGain(VoltageTier tier) {
        // IV gives 2 and the next tier gives 3; every tier below IV gives 0.
        return tier.ordinal() < VoltageTier.IV.ordinal() ? 0 : tier.ordinal() - VoltageTier.IV.ordinal() + 2;
    }

    /** What feeding one accelerator costs: an eighth of the tier's voltage, at least 1. */
    public static int acceleratorDraw(VoltageTier tier) {
        // Integer division: a voltage below 8 would floor to 0, and the max lifts that to 1.
        return Math.max(1, tier.voltage / ACCELERATOR_EU_DIVISOR);
    }

    /** What the charge sheds every tick. */
    public static int decay(int mev) {
        // Integer division steps the decay every 40 MeV: 39 sheds 1 and 40 sheds 2.
        return DECAY_BASE + mev / DECAY_DIVISOR;
    }

    /** Decay sheds 1 + m/40, so a steady gain settles the charge at 40 * (gain - 1), capped at
     * {@link #MAX_MEV}. */
    public static int equilibrium(int gain) {
        // For example, a gain of 12 settles at 440, where decay is 1 + 11 = 12. A gain of 31 or
        // more reaches the 1200 cap.
        return gain <= 1 ? 0 : Math.min(MAX_MEV, (gain - 1) * DECAY_DIVISOR);
    }

    /** One activation recipe; {@code minMev} and {@code maxMev} bound its energy window. */
    public record Activation(String name, String input, int count, String output,
            int outputCount, int fluidAmount, int minMev, int maxMev, int ticks, int euPerTick) {
    }

    /**
     * Windows must stay within 0..MAX_MEV with min no higher than max, or the recipe codec rejects
     * them. As listed they do not overlap, so any one charge matches at most one of them.
     */
    public static final List<Activation> ACTIVATIONS = List.of(
            new Activation("uranium_233_from_thorium", "#c:dusts/thorium", 4,
                    "belvatix:uranium_233_dust", 1, 0, 150, 320, 200, 256 * 30),
            new Activation("phosphorus_doped_boule_by_transmutation",
                    "belvatix:silicon_boule", 1,
                    "belvatix:phosphorus_doped_boule", 1, 0,
                    360, 480, 400, 256 * 30),
            new Activation("enriched_naquadah_from_naquadah", "#c:dusts/naquadah", 4,
                    "belvatix:enriched_naquadah_dust", 1, 0, 560, 720, 400, 256 * 120),
            // Fluid output: no item count, 250 mB instead.
            new Activation("naquadria_from_enriched_naquadah", "#c:dusts/enriched_naquadah", 1,
                    "belvatix:naquadria", 0, 250, 900, 1100, 400, 256 * 480));

    private RefiningBalance() {
    }
}
