/*
 * Builds a guide chapter of three text pages about overflow vents, tally covers and the
 * higher-tier solar covers, each page carrying cover item icons. The vent and tally pages fill
 * their text placeholders with amounts read from MeterCovers arrays, rendered by list into
 * readable phrases. Icons are suppliers, so each cover item is looked up in ModItems only when the
 * guide asks for it, not when the chapter is built.
 */
package com.belvatix.client.cover;

import com.belvatix.client.guide.GuideContent;
import com.belvatix.cover.CoverType;
import com.belvatix.cover.MeterCovers;
import com.belvatix.registry.ModItems;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.ItemLike;

/**
 * Guide chapter for the finer covers: the overflow vents, the tally covers, and
 * the EV and IV solar covers.
 *
 * <p>The amounts the vents keep and the tally targets step are read from
 * {@link MeterCovers}, so the text follows the covers' own tables.
 */
public final class MeterCoverCodex {

    /** Chapter title. */
    public static final String TITLE = "Finer Covers";

    /**
     * Builds a fresh chapter on every call, with the Item Tally cover as its icon; the page order
     * here is the order the guide shows them.
     */
    public static GuideContent.Chapter chapter() {
        return new GuideContent.Chapter(TITLE, icon(CoverType.ITEM_TALLY), List.of(
                page("Overflow Vents",
                        """
                        An Item Overflow Vent destroys what is in the machine's output slots, but only above a kept amount of each item: %s. A Fluid Overflow Vent does the same for the fluid that could come out of its side, above a kept share of each tank: %s percent. At "keeps none" they void it all, like the plain voiding covers.

                        Right-click the Item Vent with an item (the Fluid Vent with a filled container) to vent only that, and again, or with an empty container, to clear it. A Screwdriver steps the amount kept; sneak with it to vent all but what it names.

                        Put one on a byproduct: the machine keeps a stock of it for you and never jams on the rest."""
                                .formatted(list(MeterCovers.ITEM_KEEP), list(MeterCovers.FLUID_KEEP_PERCENT)),
                        icon(CoverType.ITEM_OVERFLOW_VENT), icon(CoverType.FLUID_OVERFLOW_VENT)),
                page("Tally Covers",
                        """
                        The detectors tell you how full a machine is; a Tally Cover tells you how much of one thing it holds, in every slot or every tank together. It gives a full signal at its target and less below it (at least 1 while there is any), none with none.

                        Right-click the Item Tally with an item, the Fluid Tally with a filled container; with nothing set, everything counts. A Screwdriver steps the target: items %s; fluid %s mB. After the last it starts again inverted: a full signal with none, falling as the stock fills."""
                                .formatted(list(MeterCovers.ITEM_TARGETS), list(MeterCovers.FLUID_TARGETS)),
                        icon(CoverType.ITEM_TALLY), icon(CoverType.FLUID_TALLY)),
                page("EV and IV Solar Covers",
                        """
                        The solar covers go on up: an EV Solar Cover makes 128 EU/t and an IV one 512 in full sun, each a quarter of the Solar Panel of its tier, half that in rain and a sixteenth at night. Like the smaller ones it only works on top of an electric machine under open sky, and never feeds it above the voltage the machine takes.

                        Each is made from three of the tier below with that tier's circuits and cable.""",
                        icon(CoverType.EV_SOLAR), icon(CoverType.IV_SOLAR))));
    }

    /** Joins amounts into a list ending in "or", rendering zero as "none". */
    private static String list(int[] values) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            // A separator goes before every value but the first: ", " normally and " or " before
            // the last, so two values read "a or b" and one value has no separator.
            if (i > 0) out.append(i == values.length - 1 ? " or " : ", ");
            // Zero becomes "none" to match the page text's "keeps none"; other values get grouping
            // separators from the default locale, so {0, 16, 1000} gives "none, 16 or 1,000".
            out.append(values[i] == 0 ? "none" : String.format("%,d", values[i]));
        }
        // An empty array yields an empty string.
        return out.toString();
    }

    private static java.util.function.Supplier<ItemLike> icon(CoverType type) {
        // The lambda defers the registry lookup, so the icon is only resolved when get is called.
        return () -> ModItems.COVERS.get(type).get();
    }

    /**
     * The varargs array is only passed on to List.of, which copies it into an unmodifiable list,
     * so it is never stored or written.
     */
    @SafeVarargs
    private static GuideContent.TextPage page(String title, String text,
                                              java.util.function.Supplier<? extends ItemLike>... icons) {
        return new GuideContent.TextPage(title, List.of(icons), text);
    }

    private MeterCoverCodex() {}
}
