/*
 * Builds the guide chapter for the water plant, the Ball Mill, the Froth Flotation Cell and the
 * Neutron Irradiator. It appends pages one by one to a list, then wraps the list in a Chapter.
 * Several figures are computed rather than written in. The cutting yields come from
 * RefiningBalance arrays. The settle energies come from settle, which runs each voltage tier's
 * driver gain through RefiningBalance.equilibrium. The energy-window page is built from
 * RefiningBalance.ACTIVATIONS, with activationName turning recipe ids into readable names.
 */
package com.belvatix.client.guide;

import com.belvatix.energy.VoltageTier;
import com.belvatix.refining.FlotationOre;
import com.belvatix.refining.PurificationUnit;
import com.belvatix.refining.RefiningBalance;
import com.belvatix.refining.RefiningBlocks;
import com.belvatix.refining.RefiningItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.ItemLike;

/**
 * The Guide chapter for the water plant, the Ball Mill, the Froth Flotation
 * Cell and the Neutron Irradiator.
 */
public final class RefiningChapter {

    /**
     * A compile-time constant, so classes that read it hold an inlined copy and need recompiling
     * after a change.
     */
    public static final String TITLE = "Purity and Yield";

    /**
     * Builds a fresh chapter on each call and reads every RefiningBalance value again, so the text
     * follows those numbers. The appends below run in page order, so moving one append moves its
     * page.
     */
    public static GuideContent.Chapter chapter() {
        // A growable list, because pages are appended in sequence and the last page is added only
        // after its text has been assembled in a loop.
        List<GuideContent.Page> pages = new ArrayList<>();
        // The pattern shown is the FILTRATION unit's. Its get() runs now, during chapter(), not
        // when the page is displayed.
        pages.add(new GuideContent.MultiblockPage("Water Filtration Unit",
                RefiningBlocks.unitPatternOf(PurificationUnit.FILTRATION).get(),
                "Every unit of the plant has this shape; only the core in the middle changes."));
        // The three placeholders take 8000 mB in, 7600 mB out and 16 batches, in that order. By
        // these figures each unit passes on 95 percent of what it takes in (7600 / 8000).
        // PURIFICATION_CASING is passed as it is, so it must be a Supplier of an ItemLike.
        pages.add(page("The water plant",
                ("Eight units take water up eight grades, one grade each. Every unit takes %d mB of the grade "
                        + "below and gives back %d mB one grade up, and runs up to %d batches at once as far as "
                        + "its Energy Hatch's voltage covers them.\n\nBuild them side by side and pipe each unit's "
                        + "output into the next one's input.").formatted(8000, 7600, 16),
                () -> RefiningBlocks.controllerItem(PurificationUnit.FILTRATION),
                RefiningBlocks.PURIFICATION_CASING));
        // One string with a line break between grades. The two icons are the items named for
        // grades 1 and 3.
        pages.add(page("Grades 1 to 4",
                "1. Filtered (IV): water through an Activated Carbon Filter; the silt leaves as dirty water.\n"
                        + "2. Ozonated (IV): ozone, oxygen passed through an Electrolyzer, bubbled through.\n"
                        + "3. Flocculated (LuV): Polyaluminium Chloride gathers the finest particles into flakes.\n"
                        + "4. pH-Neutralized (LuV): lye and hydrochloric acid dosed to neutral; salt settles out.",
                () -> RefiningBlocks.item(RefiningItem.ACTIVATED_CARBON_FILTER),
                () -> RefiningBlocks.item(RefiningItem.POLYALUMINIUM_CHLORIDE)));
        // The icons are the items named for grades 6 and 8: the lamp, then the resin.
        pages.add(page("Grades 5 to 8",
                "5. Plasma-Sterilized (ZPM): streamed past helium plasma, which leaves as helium.\n"
                        + "6. UV-Treated (ZPM): under an Ultraviolet Lamp, burned out every batch; its core is a "
                        + "UV Lamp Casing.\n"
                        + "7. Degassed (UV): argon sweeps the dissolved gases out as carbon dioxide.\n"
                        + "8. Ultrapure (UV): polished through Mixed-Bed Ion Exchange Resin.",
                () -> RefiningBlocks.item(RefiningItem.ULTRAVIOLET_LAMP),
                () -> RefiningBlocks.item(RefiningItem.MIXED_BED_RESIN)));
        // Element 2 of WAFER_YIELDS and CHIP_YIELDS is printed as the Ultrapure yield, the third
        // after UV-Treated and Degassed. Both arrays therefore need at least three entries, or
        // ArrayIndexOutOfBoundsException is thrown as the chapter is built. The baselines of 16
        // and 8 are literals in the text and do not follow the arrays.
        pages.add(page("What pure water is for",
                ("The Cutting Machine slices the naquadah- and stellarite-doped boules and the high-power and "
                        + "system-on-chip wafers far more cleanly in pure water: UV-Treated Water gives a little "
                        + "more, Degassed Water more, and Ultrapure Water the most (%d wafers from a boule instead "
                        + "of 16, %d chips from a wafer instead of 8).").formatted(RefiningBalance.WAFER_YIELDS[2],
                        RefiningBalance.CHIP_YIELDS[2]),
                () -> RefiningBlocks.controllerItem(PurificationUnit.POLISHING)));
        pages.add(new GuideContent.MultiblockPage("Ball Mill", RefiningBlocks.BALL_MILL_PATTERN.get(),
                "A 3 x 3 x 4 box of Mill Casing round two Grinding Drums."));
        // The placeholders take 16 ores per run and wear odds of one in 5 and one in 20. %d
        // accepts the long literals just as it accepts ints. The third icon looks up the milled
        // platinum item in MILLED only when the supplier is invoked.
        pages.add(page("Milling",
                ("Crushed platinum-group, rare-earth and naquadah ore goes in %d at a time with a charge of "
                        + "grinding balls and water, and comes out as milled ore. Steel balls wear out about one "
                        + "run in %d, tungstensteel ones one in %d.").formatted(16, 5L, 20L),
                RefiningBlocks.BALL_MILL_ITEM,
                () -> RefiningBlocks.item(RefiningItem.STEEL_GRINDING_BALLS),
                () -> RefiningBlocks.MILLED.get(FlotationOre.PLATINUM).get()));
        pages.add(new GuideContent.MultiblockPage("Froth Flotation Cell",
                RefiningBlocks.FLOTATION_PATTERN.get(),
                "A glass-walled tank, open at the top for the froth."));
        // 16 milled ore in and 24 concentrate out. 24 is 16 × 1.5, which is what the text calls
        // half as much again, so changing either number means rechecking that phrase.
        pages.add(page("Froth flotation",
                ("Pine oil (a Fluid Extractor presses it out of spruce logs) makes a froth that carries the ore "
                        + "minerals up and leaves the rock behind. %d milled ore, pine oil and water give %d "
                        + "concentrate: half as much again as the crushed ore went in.\n\nA concentrate goes into "
                        + "its chemistry just like crushed ore: aqua regia for the platinum group, sulfuric or "
                        + "hydrochloric acid for monazite and bastnasite, hydrofluoric acid for naquadah.").formatted(
                        16, 24),
                RefiningBlocks.FLOTATION_CELL_ITEM,
                () -> RefiningBlocks.CONCENTRATES.get(FlotationOre.PLATINUM).get(),
                () -> RefiningBlocks.CONCENTRATES.get(FlotationOre.NAQUADAH).get()));
        pages.add(new GuideContent.MultiblockPage("Neutron Irradiator",
                RefiningBlocks.ACTIVATOR_PATTERN.get(),
                "A shielded column with four Neutron Drivers round its chamber."));
        // Eight placeholders, filled in order. The first three are the 1200 MeV ceiling, the flat
        // loss of 1 and the one-per-40 rate. Then come one settle value each for IV, LuV, ZPM, UV
        // and UHV. The loss figures are literals here, while the settle values are computed, so
        // this code does not derive either from the other.
        pages.add(page("Neutron energy",
                ("The chamber holds neutrons at some energy, up to %d MeV. Every tick it loses %d MeV plus one "
                        + "for every %d it holds, so it only stays up while something feeds it.\n\nThe four "
                        + "drivers feed it on the Energy Hatch's EU; the better the hatch, the harder they push. "
                        + "Alone they settle it near %d MeV on IV, %d on LuV, %d on ZPM, %d on UV and %d on UHV. "
                        + "A redstone signal on the controller throttles them.").formatted(
                        1200, 1, 40,
                        settle(VoltageTier.IV), settle(VoltageTier.LuV), settle(VoltageTier.ZPM),
                        settle(VoltageTier.UV), settle(VoltageTier.UHV)),
                RefiningBlocks.NEUTRON_ACTIVATOR_ITEM,
                RefiningBlocks.NEUTRON_ACCELERATOR));
        // 6 MeV a tick, then 120 seconds, filling the two placeholders in that order.
        pages.add(page("Neutron sources",
                ("A Beryllium-Plutonium Neutron Source in an Input Bus is taken in and adds %d MeV a tick for "
                        + "%d seconds on top of the drivers. Other sources may come from packs (the "
                        + "neutron_sources data map).").formatted(6, 120),
                () -> RefiningBlocks.item(RefiningItem.NEUTRON_SOURCE)));
        // Collects one line per activation window, following the iteration order of ACTIVATIONS.
        StringBuilder windows = new StringBuilder();
        for (RefiningBalance.Activation a : RefiningBalance.ACTIVATIONS) {
            // A window of 40 to 200 for enriched_naquadah_from_naquadah would give "Naquadah into
            // Enriched Naquadah: 40 to 200 MeV." minMev and maxMev must be integral values for %d.
            windows.append("%s: %d to %d MeV.\n".formatted(activationName(a.name()), a.minMev(), a.maxMev()));
        }
        // strip removes the newline left after the last window line. With no activations the
        // string is empty, and the page text ends with the two newlines after its opening
        // paragraph.
        pages.add(page("Energy windows",
                "Each recipe needs the energy inside its window: it will not start outside it, and a run that "
                        + "drifts out starts over. Look at the controller to see the energy.\n\n"
                        + windows.toString().strip(),
                RefiningBlocks.NEUTRON_ACTIVATOR_ITEM));
        // The chapter icon is the POLISHING unit's controller, the same item the pure-water page
        // shows.
        return new GuideContent.Chapter(TITLE,
                () -> RefiningBlocks.controllerItem(PurificationUnit.POLISHING),
                pages);
    }

    /** What four drivers of a tier settle the chamber at, for the page text. */
    private static int settle(VoltageTier tier) {
        // The 4 is the four drivers the page text describes. Their summed gain goes to
        // equilibrium, and the int result fills a %d slot. If acceleratorGain(IV) returned 10,
        // equilibrium would receive 40.
        return RefiningBalance.equilibrium(4 * RefiningBalance.acceleratorGain(tier));
    }

    /** A recipe's name as the reader sees it, for the energy windows. */
    private static String activationName(String name) {
        // Maps known recipe ids to readable names. Any id not listed is printed unchanged, so a
        // window never goes unnamed, and a null name throws NullPointerException from the switch.
        return switch (name) {
            case "uranium_233_from_thorium" -> "Thorium into Uranium-233";
            case "phosphorus_doped_boule_by_transmutation" -> "A silicon boule into a phosphorus-doped one";
            case "enriched_naquadah_from_naquadah" -> "Naquadah into Enriched Naquadah";
            // For example, "naquadria_from_enriched_naquadah" becomes "Enriched Naquadah into
            // Naquadria".
            case "naquadria_from_enriched_naquadah" -> "Enriched Naquadah into Naquadria";
            default -> name;
        };
    }

    /**
     * Makes a text page from a title, a body and icon suppliers in the order given. The annotation
     * suppresses the generic-array warnings at each call, which holds because the varargs array is
     * only read into List.of.
     */
    @SafeVarargs
    private static GuideContent.TextPage page(String title, String text,
            Supplier<? extends ItemLike>... icons) {
        // The icons come before the text in TextPage's constructor. List.of gives an unmodifiable
        // copy, throws NullPointerException on a null supplier, and is empty when no icons are
        // passed.
        return new GuideContent.TextPage(title, List.of(icons), text);
    }

    /**
     * Private and empty so this holder of static members cannot be instantiated.
     */
    private RefiningChapter() {
    }
}
