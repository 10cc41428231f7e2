package com.belvatix.compat;

import com.belvatix.api.TechyBalance;
import com.belvatix.api.TechyDataMaps;
import com.belvatix.machine.FluidGeneratorKind;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;

/**
 * Reads data-mapped item and fluid values, falling back to the built-in value passed in when no data map entry
 * applies.
 */
public final class DataMapValues {

    /** Burn ticks, data map first, scaled by the fuel burn time balance. */
    public static int burnTicks(ItemStack stack, int builtIn) {
        TechyDataMaps.BoilerFuel fuel = TechyDataMaps.boilerFuel(stack);
        // A data map entry wins over the built-in value, so an entry with 0 burn ticks turns an
        // item into a non-fuel.
        int ticks = fuel != null ? fuel.burnTicks() : builtIn;
        // A non-fuel stays 0 — a balance pass must not turn trash into fuel.
        return ticks <= 0 ? ticks : TechyBalance.scale(TechyBalance.Key.FUEL_BURN_TIME, ticks, 1);
    }

    /** Is this a fuel at all, by any route. */
    public static boolean isFuel(ItemStack stack) {
        // True for items with the cooking-fuel component as well, even without a boiler fuel
        // entry.
        return stack.has(DataComponents.COOKING_FUEL) || TechyDataMaps.boilerFuel(stack) != null;
    }

    /** EU per mB for combustion, from the data map when it names a combustion or gas fuel. */
    public static int combustionEuPerMb(Fluid fluid, int builtIn) {
        TechyDataMaps.FluidFuel fuel = TechyDataMaps.fluidFuel(fluid);
        if (fuel == null) return builtIn;
        // Rounded, with a floor of 1: an euPerMb of 0.3 still yields 1.
        return (fuel.generator() == TechyDataMaps.Generator.COMBUSTION || fuel.generator() == TechyDataMaps.Generator.GAS)
                ? Math.max(1, Math.round(fuel.euPerMb())) : builtIn;
    }

    /** milli-EU/mB for the generator asking, data map first. */
    public static int generatorMilliEuPerMb(FluidGeneratorKind kind, Fluid fluid,
                                            int builtIn, int gasBonusPercent) {
        TechyDataMaps.FluidFuel fuel = TechyDataMaps.fluidFuel(fluid);
        if (fuel == null) return builtIn;
        // An exhaustive switch expression with no default, so adding a FluidGeneratorKind without
        // a case here fails to compile.
        TechyDataMaps.Generator family = switch (kind) {
            case STEAM_TURBINE -> TechyDataMaps.Generator.STEAM;
            case GAS_TURBINE -> TechyDataMaps.Generator.GAS;
            case SEMI_FLUID -> TechyDataMaps.Generator.SEMI_FLUID;
            case NAQUADAH_REACTOR -> TechyDataMaps.Generator.NAQUADAH;
            case GEOTHERMAL -> TechyDataMaps.Generator.GEOTHERMAL;
            case FUEL_CELL -> TechyDataMaps.Generator.FUEL_CELL;
            case ROCKET_ENGINE -> TechyDataMaps.Generator.ROCKET;
            case PLASMA_GENERATOR -> TechyDataMaps.Generator.PLASMA;
        };
        // A fuel meant for a different generator family uses the built-in value.
        if (fuel.generator() != family) return builtIn;
        // For example, euPerMb 2.5 gives 2500 milli-EU; at 150 percent that is 3750. The division
        // truncates, and the result is clamped to at least 1.
        long milli = Math.round(fuel.euPerMb() * 1000.0)
                * (kind == FluidGeneratorKind.GAS_TURBINE ? gasBonusPercent : kind.dataMapPercent()) / 100;
        return Math.clamp(milli, 1, Integer.MAX_VALUE);
    }

    /** Radiation of an item, data map first. */
    public static int radiation(ItemStack stack, int builtIn) {
        TechyDataMaps.Hazard hazard = TechyDataMaps.hazard(stack);
        // A data map radiation of 0 overrides a non-zero built-in value.
        return hazard != null ? hazard.radiation() : builtIn;
    }

    /** Whether an item is hot, data map first. */
    public static boolean hot(ItemStack stack, boolean builtIn) {
        TechyDataMaps.Hazard hazard = TechyDataMaps.hazard(stack);
        return hazard != null ? hazard.hot() : builtIn;
    }

    private DataMapValues() {}
}
