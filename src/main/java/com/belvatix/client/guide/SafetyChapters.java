/*
 * Builds two guide chapters, one on hazards and one on fluid cells and covers, as
 * GuideContent.Chapter values. Each chapter is a title, an icon supplier and an ordered list of
 * text pages. Both public methods build fresh objects on every call and fill their text blocks
 * with String.formatted. Every page goes through the shared page helper, which packs its icon
 * suppliers into a list. Most numbers in the text are literals; the large-cell list and the
 * regulator sizes are read at call time from LargeFluidCell and, through regulatorSizes, from
 * Cover.REGULATOR_AMOUNTS.
 */
package com.belvatix.client.guide;

import com.belvatix.cover.Cover;
import com.belvatix.cover.CoverType;
import com.belvatix.item.LargeFluidCell;
import com.belvatix.registry.ModItems;
import com.belvatix.registry.PowerRegistry;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.ItemLike;

/** Guide chapters on hazards, fluid cells and covers. */
public final class SafetyChapters {

    /**
     * Builds four pages in a fixed order: hot ingots, radioactive materials, the hazmat suit, then
     * rain and water. Every number printed here is a literal passed to formatted, so the text does
     * not track any gameplay value. Placeholders and arguments must match in count, or formatted
     * throws when the chapter is built.
     */
    public static GuideContent.Chapter hazards() {
        // The chapter icon and the page icons are lambdas, so the ModItems.HAZMAT and
        // ModItems.COVERS lookups run only when a supplier is called, not when this method runs.
        return new GuideContent.Chapter("Hazards", () -> ModItems.HAZMAT.get(ArmorType.HELMET).get(),
            List.of(
                page("Hot ingots",
                    """
                    Metals smelted above %d K come out of the blast smelter as Hot Ingots: titanium, tungsten, nichrome, tungsten steel, iridium, osmium, vanadium, tantalum and the hottest alloys.

                    Carrying one burns: every second it does 1 heart of damage and sets you alight for 2 seconds. Cool it in a Vacuum Chiller, or wear a full protective suit.""".formatted(2000)),
                page("Radioactive materials",
                    """
                    Anything made of a radioactive material hurts while it is in your inventory. The worst one you carry counts, checked every second:

                    Mildly radioactive (thorium, uraninite, pitchblende, monazite): Weakness and Hunger.
                    Radioactive (uranium): also Poison.
                    Highly radioactive (veltrium, plutonium): also Wither.

                    Ores and storage blocks are safe; the dusts, ingots and other items are not."""),
                page("Hazmat Suit",
                    """
                    Protects against both hot and radioactive items, but only as a full set: helmet, suit, trousers and boots. With one piece missing it does nothing. Nano and quantum armour count as protective too, and can be mixed with hazmat pieces.

                    All rubber plates: helmet 5 plates round a glass pane, suit 8, trousers 7, boots 4. Repair it with leather.

                    Server owners can turn every hazard off: set hazards = false in serverconfig/belvatix-server.toml.""",
                    () -> ModItems.HAZMAT.get(ArmorType.HELMET).get(),
                    () -> ModItems.HAZMAT.get(ArmorType.CHESTPLATE).get(),
                    () -> ModItems.HAZMAT.get(ArmorType.LEGGINGS).get(),
                    () -> ModItems.HAZMAT.get(ArmorType.BOOTS).get()),
                page("Rain and water",
                    """
                    Electric machines hate water. One holding energy blows up if water runs into it: water above it or beside it (below is fine, so pumps work; the Rock Breaker is built for it).

                    Rain on a machine's open top soaks it: each second there is a 1 in %d chance of a spark, which lights a fire on top, and the %dth soak blows it up. Build a roof, or put any cover on its top face. An empty machine is safe.

                    Lightning burns out every bare (uninsulated) wire within %d blocks of where it strikes; insulated cable is safe.

                    Server owners can turn the rain and water off: machineWeather = false in serverconfig/belvatix-server.toml.""".formatted(5, 3, 3),
                    () -> ModItems.COVERS.get(CoverType.CONVEYOR).get()))
        );
    }

    /** Cells, drain, crafting table and screen covers, flow regulators. */
    public static GuideContent.Chapter cellsAndCovers() {
        // Here the icon is PowerRegistry.FLUID_CELL itself rather than a lambda, and the
        // large-cell icon is fetched from LARGE_FLUID_CELLS as the page is built. The large-cell
        // sentence is generated from each LargeFluidCell constant in declaration order: its
        // lower-cased metal name plus millibuckets divided by 1000 in whole buckets, joined by
        // commas. A cell whose metalName is "Steel" with 16000 mB reads "steel 16 B", and 1500 mB
        // truncates to "1 B". Locale.ROOT keeps the lower-casing independent of the user's locale.
        return new GuideContent.Chapter("Cells & More Covers", PowerRegistry.FLUID_CELL, List.of(
            page("Fluid Cells",
                """
                A tin can for fluids: %d mB of any one fluid. 4 tin plates round a glass pane make 4.

                Right-click a machine or tank with it to fill or empty it, or right-click a fluid pipe to pour it into that pipe. A Fluid Canner fills empty cells and empties full ones (20 ticks, 4 EU/t).

                Right-click a Fluid Filter Cover with a cell to set the fluid it lets through.

                Large Fluid Cells hold far more, the same way (tanks, machines and pipes): %s. Each is four plates and four rings of its metal round a glass pane."""
                    .formatted(1000, Arrays.stream(LargeFluidCell.values())
                        .map(c -> c.metalName.toLowerCase(Locale.ROOT) + " " + c.millibuckets / 1000 + " B")
                        .collect(Collectors.joining(", "))),
                PowerRegistry.FLUID_CELL, PowerRegistry.LARGE_FLUID_CELLS.get(LargeFluidCell.TUNGSTENSTEEL)),
            page("Drain and Crafting Table covers",
                """
                Drain Cover: takes the water source in front of it, 1000 mB twice a second (an infinite pool never runs dry). On top of a machine in the rain it catches %d mB each time. Iron bars over 3 steel plates.

                Crafting Table Cover: right-click it with an empty hand for a 3 x 3 crafting grid on the machine's face. A crafting table over 3 steel plates."""
                    .formatted(50),
                () -> ModItems.COVERS.get(CoverType.DRAIN).get(),
                () -> ModItems.COVERS.get(CoverType.CRAFTING_TABLE).get()),
            page("Screen Cover",
                """
                Shows the machine's status on its face in glowing green text: whether a multiblock is complete, and how much energy it holds. Up to 4 lines, readable from the front like a sign.

                A glass pane over a steel plate, a basic circuit and a steel plate.""",
                () -> ModItems.COVERS.get(CoverType.SCREEN).get()),
            page("Faster flow regulators",
                """
                The MV and HV Flow Regulators move their batch twice a second, like the LV one, in bigger batches. The Screwdriver picks the size:

                MV: %s mB.
                HV: %s mB."""
                    .formatted(regulatorSizes(CoverType.MV_FLUID_REGULATOR), regulatorSizes(CoverType.HV_FLUID_REGULATOR)),
                () -> ModItems.COVERS.get(CoverType.MV_FLUID_REGULATOR).get(),
                () -> ModItems.COVERS.get(CoverType.HV_FLUID_REGULATOR).get())
        ));
    }

    /** The mB choices a regulator's Screwdriver cycles, for a tier's rate. */
    private static String regulatorSizes(CoverType type) {
        // Every tier uses the same base amounts from Cover.REGULATOR_AMOUNTS, and only the
        // multiplier type.rate differs, so the MV and HV lines both follow this one array.
        int[] sizes = Cover.REGULATOR_AMOUNTS;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < sizes.length; i++) {
            // A separator goes before every entry except the first: " or " before the last entry
            // and ", " before the others. With amounts {1, 2, 4} and a rate of 8, the loop gives
            // "8, 16 or 32". Two entries give "a or b", one entry gives just the number, and an
            // empty array gives an empty string.
            if (i > 0) text.append(i == sizes.length - 1 ? " or " : ", ");
            // Each size is the base amount times the tier's rate, computed in int arithmetic.
            text.append(sizes[i] * type.rate);
        }
        return text.toString();
    }

    @SafeVarargs
    private static GuideContent.TextPage page(String title, String text, Supplier<? extends ItemLike>... icons) {
        return new GuideContent.TextPage(title, List.of(icons), text);
    }

    /**
     * A private constructor stops instances from being created, since the class holds only static
     * builders.
     */
    private SafetyChapters() {}
}
