/*
 * Builds the guide chapter for the lanthanide separation line as nine pages in a fixed order: six
 * text pages from the page helper and three MultiblockPage entries for the digester, the vat and
 * the cascade. Most figures in the text are literal numbers placed into %d placeholders by
 * String.formatted. The first page's dust yield is read from RareEarthBalance each time chapter()
 * runs. Structure patterns are taken from their holders during the call, while the item icons are
 * suppliers resolved only when invoked.
 */
package com.belvatix.client.guide;

import com.belvatix.rareearth.RareEarthBalance;
import com.belvatix.rareearth.RareEarthBlocks;
import com.belvatix.rareearth.RareEarthItem;

import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.world.level.ItemLike;

/**
 * The Guide chapter for the separation line.
 */
public final class RareEarthChapter {

    /**
     * A compile-time constant, so any class that reads it keeps its own inlined copy of the text
     * and must be recompiled after a change here.
     */
    public static final String TITLE = "Lanthanide Separation";

    /**
     * Each call builds a fresh Chapter and calls RareEarthBalance.dustsPerOre() again, so the
     * first page follows that value. Every formatted(...) call fills its placeholders strictly
     * left to right. Too few values throw MissingFormatArgumentException as the chapter is built,
     * while extra values are ignored. The Acid Digester page, for example, has seven %d and takes
     * 1000, 1500, 2400, 250, 1200, 400 and 400. These are, in order, the acid, the bastnasite
     * heat, the monazite heat, the hydrofluoric acid, the cracking heat, the returned sulfuric
     * acid and the returned ammonia.
     */
    public static GuideContent.Chapter chapter() {
        // EXTRACTION_CASCADE and the other block constants placed among the icons are passed as
        // they are, so each must be a Supplier of an ItemLike. The first page formats both yields
        // with Locale.ROOT and one decimal, so the decimal separator is a point in any default
        // locale. The fixed 1.03 prints as 1.0, and a dustsPerOre() of 2.36 would print as 2.4.
        // Those finished strings then fill the outer %s slots. The cascade page's eight numbers
        // are, in order: solution, extractant, raffinate, loaded extractant, wash volume, middle
        // strip, heavy strip and recovered extractant.
        return new GuideContent.Chapter(TITLE,
                RareEarthBlocks.EXTRACTION_CASCADE,
                List.of(
                        page("Why bother",
                                ("Monazite and bastnasite hold a dozen metals so alike that for a century chemists "
                                        + "could not tell them apart. The Chemical Reactor, the Distillation Tower "
                                        + "and the Electrolyzer will split them roughly, about %s dusts to an ore. "
                                        + "This line takes longer and three new machines, and gets about %s, with "
                                        + "europium and samarium more than twice as often.\n\n"
                                        + "Everything it spends goes round again as far as it can: the sulfuric acid "
                                        + "and ammonia come back out of the spent liquor, the nitric acid out of the "
                                        + "roasting fumes, and most of the extractant out of the stripping.")
                                        .formatted(String.format(Locale.ROOT, "%.1f", 1.03),
                                                String.format(Locale.ROOT, "%.1f",
                                                        RareEarthBalance.dustsPerOre())),
                                () -> RareEarthBlocks.item(RareEarthItem.LIGHT_LANTHANIDE_OXIDE)),
                        page("1. Acid Digester",
                                ("Monazite or bastnasite (dust, crushed, purified, or a flotation concentrate, one "
                                        + "for one) bakes with %d mB of sulfuric acid into a sulfated cake. Its "
                                        + "heating coils set its heat, the coolest counting, as in the Electric "
                                        + "Blast Furnace: bastnasite opens at %d K, any coil, but monazite needs "
                                        + "%d K, a Kanthal coil or better. Too cool and it waits and says so. "
                                        + "Bastnasite's fluoride leaves as %d mB of hydrofluoric acid, which the "
                                        + "naquadah line wants.\n\n"
                                        + "The same machine cracks spent Ammonium Sulfate Liquor at %d K: each 1000 "
                                        + "mB gives back %d mB of sulfuric acid and %d mB of ammonia.")
                                        .formatted(1000, 1500, 2400, 250, 1200, 400, 400),
                                RareEarthBlocks.ACID_DIGESTER, RareEarthBlocks.DIGESTER_CASING),
                        new GuideContent.MultiblockPage("Acid Digester",
                                RareEarthBlocks.DIGESTER_PATTERN.get(),
                                "3 x 3 x 3: a floor and a roof of Digester Casing, the controller in the middle "
                                        + "of the floor's front row, and eight heating coils of any kind round an "
                                        + "empty pot between them. Hatches, buses and the Energy Hatch go in the "
                                        + "casings."),
                        page("2. Leaching Vat",
                                ("The cake stirs into %d mB of water and comes out as the same of Lanthanide "
                                        + "Sulfate Liquor. Monazite leaves %d small piles of thorium dust behind "
                                        + "in the vat.\n\n"
                                        + "The vat has a second job later on: a Lanthanide Hydroxide dissolved in "
                                        + "%d mB of nitric acid is %d mB of Lanthanide Nitrate Solution, the feed "
                                        + "for the cascade.")
                                        .formatted(1000, 2, 1000, 1000),
                                RareEarthBlocks.LEACHING_VAT, RareEarthBlocks.LEACH_AGITATOR),
                        new GuideContent.MultiblockPage("Leaching Vat",
                                RareEarthBlocks.LEACHING_VAT_PATTERN.get(),
                                "An open-topped 3 x 3 tub, 3 tall. The floor is Leaching Vat Casing round a "
                                        + "Leach Agitator, the controller in the middle of the front row; the "
                                        + "middle layer has casing corners with glass between them; the top is a "
                                        + "ring of casing."),
                        page("3. Precipitate and filter",
                                ("In a Chemical Reactor, 1000 mB of the sulfate liquor and %d mB of ammonia make "
                                        + "1000 mB of Lanthanide Hydroxide Slurry. A Centrifuge spins each 1000 mB "
                                        + "of slurry into one Lanthanide Hydroxide and 1000 mB of Ammonium Sulfate "
                                        + "Liquor for the digester to crack. Only this hydroxide goes on into the "
                                        + "vat: the older route's Rare Earth Hydroxide, made without the digester's "
                                        + "heat, does not.")
                                        .formatted(500),
                                () -> RareEarthBlocks.item(RareEarthItem.LANTHANIDE_HYDROXIDE)),
                        page("4. Extraction Cascade",
                                ("The cascade shakes the nitrate solution with an organic extractant and lets them "
                                        + "part, stage after stage. From %d mB of solution and %d mB of "
                                        + "Organophosphate Extractant, the light lanthanides (cerium, lanthanum, "
                                        + "neodymium) stay in %d mB of watery raffinate and the rest go into %d mB "
                                        + "of Loaded Extractant.\n\n"
                                        + "A second run washes the loaded extractant with water, %d mB of each: "
                                        + "%d mB of middle strip (samarium, gadolinium, europium), %d mB of heavy "
                                        + "strip (yttrium) and %d mB of extractant to use again. Make fresh "
                                        + "extractant in a Chemical Reactor from phosphoric acid and ethanol.")
                                        .formatted(1000, 100, 500, 600, 1000, 400, 400, 150),
                                RareEarthBlocks.EXTRACTION_CASCADE, RareEarthBlocks.SETTLER_STAGE),
                        new GuideContent.MultiblockPage("Extraction Cascade",
                                RareEarthBlocks.CASCADE_PATTERN.get(),
                                "3 wide, 3 tall and 5 deep of Cascade Casing, the controller in the middle of "
                                        + "the bottom front row. Down the middle layer stand three Settler Stages, "
                                        + "with glass either side of each. Each fluid out wants its own Output "
                                        + "Hatch."),
                        page("5. Roast and reduce",
                                ("A Calcining Oven roasts %d mB of a group's raffinate or strip to one of its "
                                        + "oxides, and the nitrate leaves as %d mB of nitrogen dioxide; with water "
                                        + "in a Chemical Reactor that is nitric acid again.\n\n"
                                        + "An Electrolyzer melts %d oxides at a time and frees the metals: light "
                                        + "oxide gives a dust each of cerium, lanthanum and neodymium; middle oxide "
                                        + "samarium and gadolinium, and europium half the time; heavy oxide yttrium, "
                                        + "and gadolinium half the time.\n\n"
                                        + "The Acid Digester, Leaching Vat and Extraction Cascade each run up to "
                                        + "%d batches at once on a good enough Energy Hatch.")
                                        .formatted(500, 250, 2, 4),
                                () -> RareEarthBlocks.item(RareEarthItem.MIDDLE_LANTHANIDE_OXIDE),
                                () -> RareEarthBlocks.item(RareEarthItem.HEAVY_LANTHANIDE_OXIDE))));
    }

    /**
     * Makes a text page from a title, a body and any number of icon suppliers, kept in the order
     * given. The annotation suppresses the generic-array warnings that a varargs of Supplier<?
     * extends ItemLike> raises at every call site. That holds because the array only feeds List.of
     * and is never kept or written.
     */
    @SafeVarargs
    private static GuideContent.TextPage page(String title, String text,
            Supplier<? extends ItemLike>... icons) {
        // TextPage wants the icons ahead of the text, the reverse of this helper's parameters.
        // List.of copies the icons into an unmodifiable list, rejects a null supplier with
        // NullPointerException, and gives an empty list when no icons are given.
        return new GuideContent.TextPage(title, List.of(icons), text);
    }

    /**
     * Private and empty so this holder of static members cannot be instantiated.
     */
    private RareEarthChapter() {
    }
}
