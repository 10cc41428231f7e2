package com.belvatix.machine;

import com.belvatix.api.TechyDataMaps;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.ModFluids;
import com.belvatix.registry.PowerRegistry;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

import org.jspecify.annotations.Nullable;

/**
 * One lookup for "can this item/fluid drive this reactor". Fuel rods come from
 * {@link FissionBalance}; coolants come from a data map, with built-in fallbacks for water and
 * coolant.
 */
public final class ReactorFuels {

    /**
     * What a fuel rod provides. {@code depleted} supplies the item the rod turns into once spent.
     */
    public record Fuel(int heatPerTick, int lifetimeTicks, Supplier<? extends Item> depleted) {
    }

    /** What a coolant fluid does inside the vessel. */
    public record Coolant(Supplier<Fluid> output, int heatPerMb, int outputPerMb) {
    }

    private static final Map<Item, Fuel> STAND_INS = new LinkedHashMap<>();

    /** The fuel behaviour of {@code item}, or null if it is not a fuel rod. */
    public static @Nullable Fuel fuel(Item item) {
        Fuel standIn = STAND_INS.get(item);
        if (standIn != null) {
            return standIn;
        }
        // Scans every rod kind and builds a new Fuel on each call. The first rod whose registered
        // item is this exact item wins.
        for (FissionBalance.FuelRod rod : FissionBalance.FuelRod.values()) {
            if (PowerRegistry.FUEL_RODS.get(rod).get() == item) {
                return new Fuel(rod.heatPerTick, rod.lifetimeTicks, PowerRegistry.DEPLETED_FUEL_RODS.get(rod));
            }
        }
        return null;
    }

    /** The coolant behaviour of {@code fluid}, or null if it cannot run the vessel. */
    public static @Nullable Coolant coolant(Fluid fluid) {
        // A data-map entry takes precedence, so water and coolant can be retuned by data without
        // touching the fallbacks below.
        TechyDataMaps.Coolant data = TechyDataMaps.coolant(fluid);
        if (data != null) {
            return new Coolant(data::hot, data.heatPerMb(), data.hotPerMb());
        }
        // Built-in fallbacks when no data map entry exists.
        if (fluid == Fluids.WATER) {
            // 160 mB steam per mB water is the same ratio as SteamBalance.STEAM_PER_WATER, but the
            // two values are not linked.
            return new Coolant(() -> ModFluids.get(FluidKind.STEAM), 80, 160);
        }
        if (fluid == ModFluids.get(FluidKind.COOLANT)) {
            return new Coolant(() -> ModFluids.get(FluidKind.HOT_COOLANT), 32, 1);
        }
        return null;
    }

    /** Heat one rod contributes this tick; each adjacent rod adds 25%. */
    public static int rodHeat(Fuel fuel, int neighbours) {
        // Integer math, multiplying before dividing. 40 heat with 2 neighbours gives 40 * 150 /
        // 100 = 60. 10 heat with 1 neighbour gives 1250 / 100 = 12, truncated.
        return fuel.heatPerTick() * (100 + 25 * neighbours) / 100;
    }

    /** Test hook: register a stand-in fuel item. */
    public static void registerForTesting(Item rod, int heatPerTick, int lifetimeTicks,
            Supplier<? extends Item> depleted) {
        STAND_INS.put(rod, new Fuel(heatPerTick, lifetimeTicks, depleted));
    }

    private ReactorFuels() {
    }
}
