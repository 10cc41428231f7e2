package com.belvatix.machine;

import com.belvatix.energy.VoltageTier;

import org.jspecify.annotations.Nullable;

/** The ×4 power overclock progression with its heat-coil discount and perfect steps. */
public final class Overclock {
    /** A coil this many °C past the recipe's heat earns one 5% EU/t discount step. */
    public static final int DISCOUNT_STEP = 900;
    /** ...and one of these earns a perfect-overclock level (quartering time instead of halving). */
    public static final int PERFECT_STEP = 1_800;
    /** The EU/t cut per heat step — 5%, compounding. */
    public static final double DISCOUNT = 0.95;

    /** Overclocked EU/t and duration. */
    public record Result(int euPerTick, int duration) {
    }

    /** The cheapest tier whose single amp can carry this recipe at all. */
    public static VoltageTier recipeTier(int euPerTick) {
        // Returns the first tier in declaration order whose voltage covers euPerTick. Above every
        // tier it returns the last one.
        for (VoltageTier tier : VoltageTier.values()) {
            if (euPerTick <= tier.voltage) {
                return tier;
            }
        }
        return VoltageTier.values()[VoltageTier.values().length - 1];
    }

    /** Overclock a base recipe into {@code machine}. */
    public static @Nullable Result apply(int euPerTick, int duration, VoltageTier machine) {
        return apply(euPerTick, duration, machine, false);
    }

    /** As {@link #apply(int, int, VoltageTier)}, with every step perfect when {@code perfect} is set. */
    public static @Nullable Result apply(int euPerTick, int duration, VoltageTier machine, boolean perfect) {
        return apply(euPerTick, duration, machine, perfect, 0);
    }

    /**
     * The standard overclock. Each step multiplies EU/t ×4 and halves the duration;
     * a perfect step quarters it instead. With {@code perfect} every step is perfect,
     * otherwise only the first {@code perfectSteps} are. Null when the base recipe
     * does not fit the machine's voltage.
     */
    public static @Nullable Result apply(int euPerTick, int duration, VoltageTier machine,
                                         boolean perfect, int perfectSteps) {
        // The base recipe must fit a single amp of the machine.
        if (euPerTick > machine.voltage) {
            return null;
        }
        int eu = euPerTick;
        int ticks = duration;
        // The long multiply stops eu * 4 from overflowing int. Example: 30 EU/t for 200 ticks on a
        // 512 V machine gives 120 EU/t for 100 ticks, then 480 EU/t for 50 ticks, and stops there
        // because 1,920 > 512.
        for (int step = 0; eu * 4L <= machine.voltage && ticks > 1; step++) {
            eu *= 4;
            // The floor of 1 tick keeps a quartered short recipe from reaching 0.
            ticks = Math.max(1, ticks / ((perfect || step < perfectSteps) ? 4 : 2));
        }
        return new Result(eu, ticks);
    }

    /**
     * A machine's EU/t after the coil discount: each {@link #DISCOUNT_STEP} °C above
     * the recipe's heat requirement cuts it 5% (compounding), never to 0.
     */
    public static int heatDiscount(int euPerTick, int recipeHeat, int coilHeat) {
        // A coil below the recipe's heat clamps to 0 steps. Example: recipe 1,800 °C with coil
        // 3,600 °C gives 2 steps.
        int steps = Math.max(0, coilHeat - recipeHeat) / DISCOUNT_STEP;
        if (steps == 0) {
            return euPerTick;
        }
        // The cast truncates and the floor keeps a recipe from becoming free. Example: 100 EU/t ×
        // 0.95² = 90.25, which becomes 90.
        return Math.max(1, (int) (euPerTick * Math.pow(DISCOUNT, steps)));
    }

    /** Total discount a coil grants, in percent, for display. */
    public static int heatDiscountPercent(int recipeHeat, int coilHeat) {
        int steps = Math.max(0, coilHeat - recipeHeat) / DISCOUNT_STEP;
        // Example: 2 steps give (1 − 0.9025) × 100 = 9.75, shown as 10%.
        return (int) Math.round((1.0 - Math.pow(DISCOUNT, steps)) * 100);
    }

    /** Perfect-overclock steps earned, one per {@link #PERFECT_STEP} °C of surplus coil heat. */
    public static int heatPerfectSteps(int recipeHeat, int coilHeat) {
        // Example: a surplus of 3,600 °C gives 2 perfect steps (and 4 discount steps).
        return Math.max(0, coilHeat - recipeHeat) / PERFECT_STEP;
    }

    private Overclock() {
    }
}
