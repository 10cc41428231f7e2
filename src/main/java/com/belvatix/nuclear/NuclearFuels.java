package com.belvatix.nuclear;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

/**
 * Fuel lookups for the reactors: the data maps, with test stand-ins for pebbles checked first.
 */
public final class NuclearFuels {

    /**
     * Entries are never removed and take precedence over the data map. Insertion order is kept.
     */
    private static final Map<Item, NuclearDataMaps.PebbleFuel> STAND_INS = new LinkedHashMap<>();

    /** A test stand-in if one is registered, else the pebble data map; null when the item won't burn. */
    public static NuclearDataMaps.@Nullable PebbleFuel pebble(Item item) {
        NuclearDataMaps.PebbleFuel standIn = STAND_INS.get(item);
        return standIn != null ? standIn : NuclearDataMaps.pebbleFuel(item);
    }

    public static NuclearDataMaps.@Nullable SaltFuel salt(Fluid fluid) {
        return NuclearDataMaps.saltFuel(fluid);
    }

    /** Unit tests only: makes the item burn as a pebble without a data map entry. */
    public static void registerForTesting(Item pebble, int heatPerTick, int ticks, Item depleted) {
        // A later call for the same item replaces the earlier one. Unlike the codec, nothing here
        // rejects zero or negative values.
        STAND_INS.put(pebble, new NuclearDataMaps.PebbleFuel(heatPerTick, ticks, depleted));
    }

    private NuclearFuels() {
    }
}
