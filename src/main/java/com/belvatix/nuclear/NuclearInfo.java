/*
 * Builds the index entries for the pebble-bed reactor, the molten-salt reactor and the decay tank,
 * each pairing the items it covers with translatable text lines. The numbers are fixed literals
 * passed as format arguments to the translation keys. Both reactors share the throttle key, each
 * with its own values. NuclearBlocks.register hands this method to IndexInfo.register.
 */
package com.belvatix.nuclear;

import com.belvatix.index.IndexInfo;

import java.util.List;

import net.minecraft.network.chat.Component;

public final class NuclearInfo {

    /**
     * Resolves deferred items with get() and item(...), so this can only run once items are
     * registered. The result is an immutable list.
     */
    public static List<IndexInfo.Entry> entries(IndexInfo.Recipes recipes) {
        return List.of(
                new IndexInfo.Entry(
                        List.of(NuclearBlocks.PEBBLE_BED_REACTOR_ITEM.get(),
                                NuclearBlocks.item(NuclearItem.URANIUM_FUEL_PEBBLE),
                                NuclearBlocks.item(NuclearItem.THORIUM_FUEL_PEBBLE)),
                        List.of(
                                Component.translatable("jei.belvatix.pebble_bed_fuel",
                                        512, 40, 256, 80),
                                Component.translatable("jei.belvatix.pebble_bed_cooling",
                                        900, 32, 64),
                                Component.translatable("jei.belvatix.advanced_reactor_throttle",
                                        1100, 1500))),
                new IndexInfo.Entry(
                        List.of(NuclearBlocks.MOLTEN_SALT_REACTOR_ITEM.get(),
                                NuclearBlocks.GRAPHITE_MODERATOR_ITEM.get()),
                        List.of(
                                Component.translatable("jei.belvatix.molten_salt_fuel",
                                        2, 16384, 32768, 2),
                                Component.translatable("jei.belvatix.molten_salt_cooling",
                                        800, 64, 128),
                                Component.translatable("jei.belvatix.advanced_reactor_throttle",
                                        1000, 1300))),
                new IndexInfo.Entry(
                        List.of(NuclearBlocks.DECAY_TANK_ITEM.get()),
                        List.of(
                                Component.translatable("jei.belvatix.decay_tank",
                                        5, 32)))
        );
    }

    /**
     * Only a static method; no instances.
     */
    private NuclearInfo() {
    }
}
