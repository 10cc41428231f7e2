package com.belvatix.machine;

import com.belvatix.api.TechyDataMaps;
import com.belvatix.hazard.Hazards;
import com.belvatix.registry.PowerRegistry;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * What an isotope generator can burn: first the isotope fuel data map, then nuclear waste, then depleted
 * fuel rods, and past that any radioactive item by its radiation level. Fresh fuel rods are not fuel.
 */
public final class IsotopeFuels {

    public record Fuel(int euPerTick, int ticks) {}

    /** The fuel a stack burns, or null when it can't fuel an isotope generator. */
    public static @Nullable Fuel fuel(ItemStack stack) {
        // The data map comes first, so an entry there overrides every built-in rule below.
        if (stack.isEmpty()) return null;
        var isotope = TechyDataMaps.isotopeFuel(stack);
        if (isotope != null) return new Fuel(isotope.euPerTick(), isotope.ticks());
        Item item = stack.getItem();
        if (item == PowerRegistry.NUCLEAR_WASTE.get()) return new Fuel(16, 12000);
        for (var rod : FissionBalance.FuelRod.values()) {
            if (PowerRegistry.DEPLETED_FUEL_RODS.get(rod).get() == item) return new Fuel(32, 24000);
            // A fresh rod returns before the radiation fallback, so it never burns even when
            // radioactive.
            if (PowerRegistry.FUEL_RODS.get(rod).get() == item) return null; // fresh rods aren't isotope fuel
        }
        // Any radioactive item: 4 EU/t at level 1, doubling per level.
        int level = Hazards.radiation(stack);
        // E.g. level 1 gives 4 EU/t and level 3 gives 16, always for 6000 ticks.
        return level <= 0 ? null : new Fuel(4 << (level - 1), 6000);
    }

    /** What a burnt fuel leaves in the slot: a casing for a depleted fuel rod, else nothing. */
    public static ItemStack remainder(ItemStack fuel) {
        for (var rod : FissionBalance.FuelRod.values()) {
            if (fuel.is(PowerRegistry.DEPLETED_FUEL_RODS.get(rod).get())) {
                // Only depleted rods leave a casing; nuclear waste and radioactive items leave
                // nothing.
                return new ItemStack(PowerRegistry.FUEL_ROD_CASING.get());
            }
        }
        return ItemStack.EMPTY;
    }

    private IsotopeFuels() {}
}
