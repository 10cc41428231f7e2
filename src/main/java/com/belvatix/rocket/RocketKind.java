package com.belvatix.rocket;

import com.belvatix.fluid.FluidKind;

import java.util.List;

/**
 * The launch-vehicle ladder: six rockets, each with its own fuel tier. A rocket burns its own
 * fuel and any fuel later in {@link #FUELS}, but none earlier.
 *
 * @param tier       1-based ladder rung; also the rocket's tier number, item id and title
 * @param fuel       the lowest fuel on the ladder this rocket will burn
 * @param perLaunch  mB burned per launch (the tank holds two launches' worth)
 * @param cargoRows  chest rows of cargo
 */
public enum RocketKind {

    /**
     * Constants stay in tier order: of() picks by position in values(), so TIER_n must sit at
     * index n - 1.
     */
    TIER_1(1, FluidKind.ROCKET_KEROSENE,            4_000, 3),
    TIER_2(2, FluidKind.HYDRAZINE,                  8_000, 4),
    TIER_3(3, FluidKind.NAQUADAH_ROCKET_FUEL,       8_000, 6),
    TIER_4(4, FluidKind.ENRICHED_ROCKET_FUEL,       8_000, 6),
    TIER_5(5, FluidKind.PLASMA_PROPELLANT,          8_000, 6),
    TIER_6(6, FluidKind.METALLIC_HYDROGEN_PROPELLANT, 8_000, 6);

    /** Fuel ladder, lowest tier first. */
    public static final List<FluidKind> FUELS = List.of(FluidKind.ROCKET_KEROSENE,
            FluidKind.HYDRAZINE, FluidKind.NAQUADAH_ROCKET_FUEL, FluidKind.ENRICHED_ROCKET_FUEL,
            FluidKind.PLASMA_PROPELLANT, FluidKind.METALLIC_HYDROGEN_PROPELLANT);

    public final int tier;
    public final FluidKind fuel;
    public final int perLaunch;
    public final int cargoRows;

    RocketKind(int tier, FluidKind fuel, int perLaunch, int cargoRows) {
        this.tier = tier;
        this.fuel = fuel;
        this.perLaunch = perLaunch;
        this.cargoRows = cargoRows;
    }

    /** Registry id for the tier's rocket item, e.g. {@code tier_3_rocket}. */
    public String itemId() {
        return "tier_" + tier + "_rocket";
    }

    /** Display title, e.g. "Tier 3 Rocket". */
    public String displayName() {
        return "Tier " + tier + " Rocket";
    }

    /** Carried fuel: two launches' worth. */
    public int tankCapacity() {
        // TIER_1 carries 8,000 mB; every other tier carries 16,000 mB.
        return 2 * perLaunch;
    }

    /** Whether this rocket's engine can burn {@code fluid}. */
    public boolean burns(FluidKind fluid) {
        // A fluid not on the ladder has index -1, below every fuel's index, so it is never burned.
        // TIER_3 burns naquadah fuel and everything after it, but not kerosene or hydrazine.
        return FUELS.indexOf(fluid) >= FUELS.indexOf(fuel);
    }

    /** The rocket for a 1-based tier, clamped onto the ladder's ends. */
    public static RocketKind of(int tier) {
        RocketKind[] kinds = values();
        // Out-of-range tiers are clamped: of(0) and of(-4) give TIER_1, of(9) gives TIER_6.
        return kinds[Math.max(1, Math.min(kinds.length, tier)) - 1];
    }
}
