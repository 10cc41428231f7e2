/*
 * Builds the guide's Bio Vats chapter as an unmodifiable list of pages: two multiblock pages that
 * show the structure patterns and three text pages whose numbers are filled in with
 * String.formatted. The structure patterns are fetched with get() while the chapter is built, but
 * the page icons stay as lambdas and are looked up only when they are called. The Algae Farm
 * figures and the sixteen-cycle culture life are literals in the text. The Bacterial Vat output
 * page reads its amounts from the Culture constants, so only that page follows changes to Culture
 * by itself.
 */
package com.belvatix.client.guide;

import com.belvatix.bio.BioBlocks;
import com.belvatix.bio.Culture;
import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.ProcessingMachineKind;
import com.belvatix.registry.ModItems;
import com.belvatix.registry.PowerRegistry;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.ItemLike;

/** Bio Vats: the Algae Farm, the Bacterial Vat and the cultures. */
public final class BioVatsChapter {
    /**
     * Public, so other code can use the same string that is passed to the Chapter as its title.
     */
    public static final String TITLE = "Bio Vats";

    /**
     * Each call builds new page objects, and nothing is cached. The growth page fills its
     * placeholders in order: 1000 mB water, 4 algae (8 in daylight), 20 seconds, 150 mB biomass,
     * 40 mB seed oil. The output page reads fluids by index, so Yeast and Methanogen need at least
     * two fluid entries and Nitrogen-Fixing at least one, or the list lookup throws while the
     * chapter is built.
     */
    public static GuideContent.Chapter chapter() {
        // The Algae Farm item is the chapter's icon. List.of makes the page list unmodifiable and
        // throws if any page is null.
        return new GuideContent.Chapter(TITLE, BioBlocks.ALGAE_FARM_ITEM, List.of(
            new GuideContent.MultiblockPage("Algae Farm", BioBlocks.ALGAE_FARM_PATTERN.get(),
                "A glass tank round one block of water on a casing floor. HV power or better."),
            page("Growing algae", """
                Each cycle takes %d mB of water from the Input Hatches and grows %d Algae under the farm's \
                lamps, or %d with daylight on its roof. A cycle takes %d seconds at HV and half as long for \
                each tier above.

                Algae steeps into %d mB of biomass in a Brewery, presses into %d mB of seed oil (for biodiesel) \
                in a Fluid Extractor, and four mix with bone meal into Fertilizer.""".formatted(
                1000, 4, 8,
                20, 150, 40),
                () -> BioBlocks.ALGAE.get(), () -> PowerRegistry.FERTILIZER.get()),
            new GuideContent.MultiblockPage("Bacterial Vat", BioBlocks.BACTERIAL_VAT_PATTERN.get(),
                "A 3 x 3 x 3 vat with glass windows in its sides. EV power or better."),
            page("Cultures", """
                A Culture Vat grows each culture in Growth Medium: Yeast Culture from sugar and a brown \
                mushroom, Methanogen Culture from rotten flesh and mud, Nitrogen-Fixing Culture from bone \
                meal and seeds. No cleanroom is needed.

                Put one in the Bacterial Vat's Input Bus; it lasts %d cycles, then the next one takes over."""
                .formatted(16),
                () -> ModItems.PROCESSING_MACHINES.get(VoltageTier.HV).get(ProcessingMachineKind.CULTURE_VAT).get(),
                () -> BioBlocks.culture(Culture.YEAST),
                () -> BioBlocks.culture(Culture.METHANOGEN),
                () -> BioBlocks.culture(Culture.NITROGEN_FIXING)),
            page("What the vat makes", """
                Each cycle (%d seconds at EV) feeds on biomass from the Input Hatches:
                Yeast: %d mB into %d mB of ethanol and %d mB of carbon dioxide.
                Methanogens: %d mB into %d mB of methane and %d mB of carbon dioxide.
                Nitrogen fixers: %d mB into %d mB of ammonia and %d Fertilizer.

                Give each fluid it makes an Output Hatch of its own; a cycle waits until everything fits."""
                .formatted(15,
                    Culture.YEAST.nutrientAmount, Culture.YEAST.fluids.get(0).amount(),
                    Culture.YEAST.fluids.get(1).amount(),
                    Culture.METHANOGEN.nutrientAmount, Culture.METHANOGEN.fluids.get(0).amount(),
                    Culture.METHANOGEN.fluids.get(1).amount(),
                    Culture.NITROGEN_FIXING.nutrientAmount, Culture.NITROGEN_FIXING.fluids.get(0).amount(),
                    Culture.NITROGEN_FIXING.fertilizer),
                BioBlocks.BACTERIAL_VAT_ITEM)
        ));
    }

    @SafeVarargs
    private static GuideContent.TextPage page(String title, String text, Supplier<? extends ItemLike>... icons) {
        // List.of copies the icons into an unmodifiable list, so the page does not share the
        // varargs array, and a null supplier throws here. TextPage takes the icons before the
        // text, the reverse of this helper's parameter order.
        return new GuideContent.TextPage(title, List.of(icons), text);
    }

    /**
     * Only static factories are offered, so the class cannot be instantiated.
     */
    private BioVatsChapter() {}
}
