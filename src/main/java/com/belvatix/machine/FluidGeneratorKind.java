package com.belvatix.machine;

import com.belvatix.energy.VoltageTier;
import com.belvatix.fluid.FluidKind;

import java.util.List;
import java.util.Locale;

/**
 * The fluid generators. Each kind comes at the voltage tiers in {@link #tiers}; the block id is the tier
 * prefixed to the kind's suffix. Rates are in milli-EU per millibucket.
 */
public enum FluidGeneratorKind {
    /** Burns steam. */
    STEAM_TURBINE("steam_turbine", "Steam Turbine", List.of(VoltageTier.MV, VoltageTier.HV), 0),
    /** Burns any {@link FluidKind#gas} fluid. */
    GAS_TURBINE("gas_turbine", "Gas Turbine", List.of(VoltageTier.LV, VoltageTier.MV, VoltageTier.HV), 10),
    /** Burns the semi-fluid liquids (oil, creosote, heavy fuel, biomass). */
    SEMI_FLUID("semi_fluid_generator", "Semi-Fluid Generator", List.of(VoltageTier.LV, VoltageTier.MV, VoltageTier.HV), 40),
    /** Burns the naquadah fuels. */
    NAQUADAH_REACTOR("naquadah_reactor", "Naquadah Reactor", List.of(VoltageTier.IV, VoltageTier.LuV, VoltageTier.ZPM, VoltageTier.UV), 0),
    /** Geothermal: burns lava. */
    GEOTHERMAL("geothermal_generator", "Geothermal Generator", List.of(VoltageTier.LV, VoltageTier.MV, VoltageTier.HV), 0),
    /** Fuel cell: hydrogen/methane. */
    FUEL_CELL("fuel_cell", "Fuel Cell", List.of(VoltageTier.LV, VoltageTier.MV, VoltageTier.HV), 0),
    /** Burns rocket fuels. */
    ROCKET_ENGINE("rocket_engine", "Rocket Engine", List.of(VoltageTier.EV, VoltageTier.IV, VoltageTier.LuV), 5),
    /** Burns plasma fuels. */
    PLASMA_GENERATOR("plasma_generator", "Plasma Generator", List.of(VoltageTier.IV, VoltageTier.LuV, VoltageTier.ZPM), 0);

    private final String suffix;
    private final String name;
    public final List<VoltageTier> tiers;
    /**
     * Output of the lowest tier; pollutionPerSecond shifts it up for higher tiers.
     */
    private final int pollutionLv;
    /**
     * Keep equal to the ENRICHED_NAQUADAH_FUEL literal in milliEuPerMb, which doesn't read this
     * constant.
     */
    public static final int ENRICHED_NAQUADAH_FUEL_EU = 40000;

    FluidGeneratorKind(String suffix, String name, List<VoltageTier> tiers, int pollutionLv) {
        this.suffix = suffix;
        this.name = name;
        this.tiers = tiers;
        this.pollutionLv = pollutionLv;
    }

    /** The block path for {@code tier}, e.g. {@code hv_gas_turbine}. */
    public String blockId(VoltageTier tier) {
        return tier.name().toLowerCase(Locale.ROOT) + "_" + suffix;
    }

    /** The display name for {@code tier}. */
    public String displayName(VoltageTier tier) {
        return tier.name() + " " + name;
    }

    /** Milli-EU produced per millibucket of {@code fluid}, or {@code 0} if this generator can't burn it. */
    public int milliEuPerMb(FluidKind fluid) {
        return switch (this) {
            case STEAM_TURBINE -> fluid == FluidKind.STEAM ? 500 : 0;          // 0.5 EU per mB of steam
            // E.g. a gas with fuelValue 8 gives 8 * 10 * 125 = 10000 milli-EU, so 10 EU per mB.
            case GAS_TURBINE -> fluid.gas ? fluid.fuelValue * 10 * 125 : 0;
            // The inner values are EU per mB, scaled by 1000 to milli-EU: oil gives 16000.
            case SEMI_FLUID -> 1000 * switch (fluid) {
                case OIL -> 16; case CREOSOTE -> 12; case HEAVY_FUEL -> 60; case BIOMASS -> 8; default -> 0;
            };
            // Naquadria at 80,000,000 milli-EU is the largest fixed rate and still fits in an int.
            case NAQUADAH_REACTOR -> 1000 * switch (fluid) {
                case NAQUADAH_FUEL -> 20000; case ENRICHED_NAQUADAH_FUEL -> 40000; case NAQUADRIA -> 80000; default -> 0;
            };
            case GEOTHERMAL -> 0;                                               // burns lava instead (see milliEuPerLava)
            case FUEL_CELL -> fluid == FluidKind.HYDROGEN || fluid == FluidKind.METHANE
                    ? fluid.fuelValue * 10 * 175 : 0;
            // dataMapPercent is out of 100, so 10 * percent equals 1000 * percent / 100. A fuel
            // worth 100 EU here gives 10 * 100 * 80 = 80000 milli-EU (80 EU/mB).
            case ROCKET_ENGINE -> 10 * PowerBalance.rocketFuelEu(fluid) * dataMapPercent();
            case PLASMA_GENERATOR -> 10 * PowerBalance.plasmaEu(fluid) * dataMapPercent();
        };
    }

    /** Percent of full output this generator yields (100 = full). */
    public int dataMapPercent() {
        return switch (this) {
            case ROCKET_ENGINE -> 80;
            case PLASMA_GENERATOR -> 50;
            default -> 100;
        };
    }

    /** Milli-EU produced per millibucket of lava (geothermal); {@code 0} elsewhere. */
    public int milliEuPerLava() {
        return this == GEOTHERMAL ? 20000 : 0;       // 20 EU per mB
    }

    /** Pollution emitted per second at {@code tier}: the LV value, doubled per tier above LV. */
    public int pollutionPerSecond(VoltageTier tier) {
        // Shift binds looser than minus, so this is pollutionLv << (tiers above LV). Two tiers
        // above LV, a gas turbine gives 10 << 2 = 40.
        return this.pollutionLv << tier.ordinal() - VoltageTier.LV.ordinal();
    }
}
