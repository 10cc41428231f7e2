/*
 * Builds the index entries for the four megastructures, each pairing the controller's item with a
 * key part or mega item and one or two translatable lines whose arguments fill the translation
 * text. Fuel shares come from MegastructureBalance.MATTER_FUELS in its iteration order, and
 * stability figures come from MegastructureBalance.decay. MegaBlocks.register hands entries to
 * IndexInfo; because it calls get() on deferred holders, it can only run after registration.
 */
package com.belvatix.megastructure;

import com.belvatix.index.IndexInfo;

import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * The megastructure tier's entries in the index ({@link IndexInfo}).
 */
public final class MegaInfo {

    /** The four megastructures, with the numbers that describe each. */
    public static List<IndexInfo.Entry> entries(IndexInfo.Recipes recipes) {
        // The matter fuels' shares, in MATTER_FUELS order.
        int[] share = MegastructureBalance.MATTER_FUELS.values().stream()
                .mapToInt(Integer::intValue).toArray();
        // share[0] to share[2] require MATTER_FUELS to hold at least three values, or indexing
        // throws. The decay figures use decay(0) and decay(256), the 256 matching the argument
        // passed before them. String.format with "%.1f" rounds to one decimal and uses the default
        // locale's decimal separator.
        return List.of(
                new IndexInfo.Entry(
                        List.of(
                                MegaBlocks.ANTIMATTER_REACTOR.get().asItem(),
                                MegaBlocks.ANNIHILATION_CASING.get().asItem()),
                        List.of(Component.translatable(
                                "jei.belvatix.antimatter_reactor",
                                1, 200L,
                                share[0], share[1], share[2],
                                134217728))),
                new IndexInfo.Entry(
                        List.of(
                                MegaBlocks.SWARM_LAUNCH_SITE.get().asItem(),
                                MegaBlocks.item(MegaItem.STELLAR_COLLECTOR)),
                        List.of(Component.translatable(
                                "jei.belvatix.swarm_launch",
                                4000, 10,
                                1966080, "UHV"))),
                new IndexInfo.Entry(
                        List.of(
                                MegaBlocks.SWARM_RECEIVER.get().asItem(),
                                MegaBlocks.RECEIVER_PANEL.get().asItem()),
                        List.of(
                                Component.translatable(
                                        "jei.belvatix.swarm_receiver",
                                        32768,
                                        2048),
                                Component.translatable(
                                        "jei.belvatix.swarm_decay",
                                        7L))),
                new IndexInfo.Entry(
                        List.of(
                                MegaBlocks.SINGULARITY_COMPRESSOR.get().asItem(),
                                MegaBlocks.item(MegaItem.SINGULARITY_SEED)),
                        List.of(Component.translatable(
                                "jei.belvatix.singularity_stability",
                                256,
                                String.format("%.1f", MegastructureBalance.decay(0)),
                                String.format("%.1f",
                                        MegastructureBalance.decay(256)),
                                1,
                                String.format("%.1f", 1.5))))
        );
    }

    /**
     * Only the static entries method is used; there are no instances.
     */
    private MegaInfo() {}
}
