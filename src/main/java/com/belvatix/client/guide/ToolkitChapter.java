/*
 * Builds the toolkit chapter of the guide: a GuideContent.Chapter titled TITLE, with the Pocket
 * Toolkit as its icon and eight text pages, one per tool or family. chapter() creates new objects
 * on each call and fills each text block with String.formatted. The Beam Cutter page takes its
 * per-beam figures from the ToolkitBalance.Beam constants; every other number in the chapter is a
 * literal. The page helper packs each page's icon suppliers into a list.
 */
package com.belvatix.client.guide;

import com.belvatix.registry.ModItems;
import com.belvatix.registry.PowerRegistry;
import com.belvatix.toolkit.ToolkitBalance;
import com.belvatix.toolkit.ToolkitItems;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.ItemLike;

/** The Toolkit chapter: one tool or family a page. */
public final class ToolkitChapter {

    /**
     * Public so that code outside this class can use the same title string that chapter() gives
     * the chapter.
     */
    public static final String TITLE = "The Toolkit";

    /**
     * Pages appear in the chapter in the order of this list. %,d adds the default locale's
     * grouping separators, so 25600000L prints as "25,600,000" in English, while %d prints plain
     * digits and %% prints a percent sign. A missing format argument throws
     * MissingFormatArgumentException, and a non-integer given to %d throws
     * IllegalFormatConversionException; both happen when the chapter is built.
     */
    public static GuideContent.Chapter chapter() {
        // These five locals shorten the Beam constants for the Beam Cutter format call. Its
        // placeholders take, in order: bore max and EU, pinpoint EU, reach max, range and EU,
        // level max, smelt max and EU, then the literal capacity. Reordering the lines of that
        // text means reordering that argument list as well.
        var bore = ToolkitBalance.Beam.BORE;
        var pin = ToolkitBalance.Beam.PINPOINT;
        var reach = ToolkitBalance.Beam.REACH;
        var level = ToolkitBalance.Beam.LEVEL;
        var smelt = ToolkitBalance.Beam.SMELT;
        // The chapter icon is ToolkitItems.POCKET_TOOLKIT passed directly, the same value the
        // first page uses as its icon.
        return new GuideContent.Chapter(TITLE, ToolkitItems.POCKET_TOOLKIT, List.of(
            page("Pocket Toolkit",
                """
                A folding steel handle with five blades in it: a knife, a saw, a file, a screwdriver and wire cutters. In the crafting grid it counts as any one of them, stays behind and loses one of its %d uses a craft; on machines and covers it turns screws like a screwdriver.

                It is no pickaxe or axe: it only saves you carrying five tools to the bench."""
                    .formatted(768),
                ToolkitItems.POCKET_TOOLKIT),
            page("Electric Wire Cutter",
                """
                Wire cutters on an LV battery: cables from plates and fine wire from foil, like the hand ones, for %d EU a cut. With the battery flat it wears like a steel tool instead. Charge it in a Battery Buffer or Charger, or from a harness."""
                    .formatted(50),
                ToolkitItems.ELECTRIC_WIRE_CUTTER, ModItems.WIRE_CUTTER),
            page("Pruning Loppers",
                """
                Long-handled cutters for leaves. They go through leaves fast, a use each (%d uses), and leaves cut with them always give their sapling, when the tree has one. They are not shears: the leaf block itself never drops.

                A way to a sapling of every tree in the woods, and back from a single last one."""
                    .formatted(512),
                ToolkitItems.PRUNING_LOPPERS),
            page("Chainsaws fell trees",
                """
                Sneak-use a chainsaw in the air to switch felling on, as with an axe or a saw. With it on, cutting a log brings the whole tree down (up to %d logs, only where natural leaves touch it, so a cabin stays up), for the chainsaw's EU a log. It stops when the battery runs flat.

                Every log comes down as if cut by hand: a claimed or protected log stays."""
                    .formatted(256),
                () -> ModItems.LV_CHAINSAW.get(), () -> PowerRegistry.MV_CHAINSAW.get()),
            page("Precision Mode",
                """
                Sneak-use a drill in the air to switch Precision Mode on. The drill then carries Silk Touch: blocks drop themselves, ores as ore blocks, glass as glass, for %d times the EU a block. Sneak-use again to switch it off.

                Area mode and the Seam Breaker break with the drill in hand, so they follow the mode too."""
                    .formatted(3),
                () -> ModItems.LV_DRILL.get(), () -> PowerRegistry.MV_DRILL.get(),
                () -> ModItems.HV_DRILL.get()),
            page("Beam Cutter",
                """
                An IV mining laser with five beams. Right-click to fire; sneak-use to switch the beam.

                Bore: up to %d blocks straight ahead, %,d EU each.
                Pinpoint: the first block only, %,d EU, to mine one block at range.
                Reach: up to %d blocks over %d blocks of range, %,d EU each.
                Level: %d blocks with the beam held flat, whatever way you look, for tunnels.
                Smelt: %d blocks whose drops come out smelted, %,d EU each.

                Bedrock and anything harder than obsidian stop the beam; so does a block you may not break. It holds %,d EU."""
                    .formatted(bore.maxBlocks, bore.euPerBlock,
                        pin.euPerBlock, reach.maxBlocks, reach.range,
                        reach.euPerBlock, level.maxBlocks,
                        smelt.maxBlocks, smelt.euPerBlock, 25600000L),
                ToolkitItems.BEAM_CUTTER, ModItems.MINING_LASER),
            page("Charge Harness",
                """
                A battery worn on a strap harness in the chest slot. Every half second it passes charge into what you carry: the tool in your main hand first, then your off hand, then the rest of what you wear. It charges gear of its own voltage or lower, never another harness. Sneak-use it in hand to switch it off or on.

                Charge Harness (MV): %,d EU, up to %d EU/t.
                Crystal Harness (EV): %,d EU, up to %,d EU/t.

                Charge the harness itself like any battery. It takes the chest slot, so it cannot go over a chestplate; a worn slot another mod adds takes it too."""
                    .formatted(1600000L,
                        128,
                        25600000L,
                        2048),
                ToolkitItems.CHARGE_HARNESS, ToolkitItems.CRYSTAL_HARNESS),
            page("Gear readout",
                """
                While you hold a powered tool or wear powered gear, a column in the bottom-left corner shows each one's charge: a blue bar and a percentage. A hand tool close to breaking shows its wear in amber. Anything under the low mark turns red.

                Switch it off, or move the low mark (%d%% to start with), in the gear readout settings (config/belvatix-gear.toml)."""
                    .formatted(20),
                () -> ModItems.LV_DRILL.get())
        ));
    }

    @SafeVarargs
    private static GuideContent.TextPage page(String title, String text, Supplier<? extends ItemLike>... icons) {
        return new GuideContent.TextPage(title, List.of(icons), text);
    }

    /**
     * A private constructor stops instances from being created, since the class exposes only
     * static members.
     */
    private ToolkitChapter() {}
}
