/*
 * Builds the guide's Biotech chapter from eight text pages that lead from sterile media through
 * cloning, catalyst cultures, enzymes and DNA work to stem cells, organoids and Neural Chips.
 * Almost every figure is a literal passed to String.formatted in placeholder order, so the text
 * must be kept in step with the recipes by hand. Only the voltage tier names are derived: tier()
 * turns a power draw in EU per tick into a tier name through TechyEnergy. Icons are suppliers
 * built by machine() and lambdas, so registry lookups wait until an icon is asked for.
 */
package com.belvatix.client.guide;

import com.belvatix.api.TechyEnergy;
import com.belvatix.bio.BioBlocks;
import com.belvatix.bio.BiotechItems;
import com.belvatix.bio.Culture;
import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.MachinePart;
import com.belvatix.machine.ProcessingMachineKind;
import com.belvatix.registry.MachineItems;
import com.belvatix.registry.ModItems;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

/** Biotech: sterile media, the Gene Bench, neural stem cells and organoids. */
public final class BiotechChapter {
    /**
     * Public, so other code can use the same string that is passed to the Chapter as its title.
     */
    public static final String TITLE = "Biotech";

    /**
     * Each call builds fresh pages. On the catalyst page the seven placeholders take, in order:
     * 1000 mB broth to 500 mB enzyme; 1000 mB fermented biomass to 400 mB methane and 200 mB
     * carbon dioxide; and 750 mB enzyme from 500 mB broth in the vat. On the stem page, %% prints
     * a literal percent sign, so the 4 reads as "4%". The sixteen-cycle figure on the last page is
     * its own literal, separate from the matching 16 in BioVatsChapter.
     */
    public static GuideContent.Chapter chapter() {
        // The chapter icon is the LV Gene Bench, built by the same machine() helper the Gene Bench
        // page uses for its icon.
        return new GuideContent.Chapter(TITLE, machine(ProcessingMachineKind.GENE_BENCH), List.of(
            page("Sterile media", """
                Living work starts on something clean to grow on. Three glass panes make %d Petri Dishes. \
                An Autoclave boils %d dried kelp in %d mB of distilled water down to %d Agar, then pours a \
                dish of agar with %d mB more and steams it: an Agar Plate, sterile until something is put \
                on it.

                A Brewery steeps raw meat and sugar in %d mB of distilled water into %d mB of Nutrient \
                Broth, the clear food every culture here lives on. Rotten flesh will do, for half as much.""".formatted(
                    2, 4, 1000, 2, 100,
                    1000, 1000),
                () -> BiotechItems.PETRI_DISH.get(), () -> BiotechItems.AGAR.get(),
                () -> BiotechItems.AGAR_PLATE.get()),
            page("The Gene Bench", """
                A bench of glassware, a microscope and a sterile hood, built in every tier like the other \
                machines. It takes up to six things and one fluid.

                Isolating: a pinch of podzol streaked on an Agar Plate grows out one wild strain, the \
                Cellulolytic Culture (%s).
                Cloning: any culture, an Agar Plate and %d mB of nutrient broth make two of that culture. \
                Nothing comes from nothing: every copy costs a plate and broth.""".formatted(
                    tier(64), 250),
                machine(ProcessingMachineKind.GENE_BENCH), () -> BioBlocks.culture(Culture.CELLULOLYTIC)),
            page("Cultures as catalysts", """
                A culture put in a machine's input is not used up: it works the fluid and stays.

                In a Fermenter, a Cellulolytic Culture turns %d mB of nutrient broth into %d mB of Enzyme \
                Solution, and a Methanogen Culture digests %d mB of fermented biomass into %d mB of methane \
                and %d mB of carbon dioxide, biogas from LV.

                The Bacterial Vat does the same work in bulk: the Cellulolytic Culture makes %d mB of enzyme \
                solution from %d mB of broth a cycle. Put the culture in before the fluid, or the machine \
                keeps to the plain recipe."""
                .formatted(1000, 500,
                    1000, 400, 200,
                    750,
                    500),
                () -> BioBlocks.culture(Culture.METHANOGEN),
                () -> BioBlocks.culture(Culture.CELLULOLYTIC)),
            page("Enzymes", """
                Enzyme solution is cellulase: it eats wood. In a Brewery, %d wood pulp and %d mB of it \
                digest into %d mB of biomass, with no water at all. It is also what breaks cells open for \
                the Gene Bench's DNA work.""".formatted(
                    8, 250, 1000),
                () -> ModItems.PROCESSING_MACHINES.get(VoltageTier.LV).get(ProcessingMachineKind.BREWERY).get()),
            page("DNA and plasmids", """
                Everything from here runs only in a sterile cleanroom.

                A Living Tissue Sheet and %d mB of enzyme solution give a Neural DNA Sample (%s). A \
                Nitrogen-Fixing Culture, an Agar Plate and enzyme solution give %d Plasmid Vectors, the \
                little rings of DNA bacteria swap among themselves. A vector and a DNA sample, in a little \
                broth, splice into a Neural Plasmid (%s).""".formatted(
                    250, tier(480), 2, tier(1920)),
                () -> BiotechItems.NEURAL_DNA_SAMPLE.get(), () -> BiotechItems.PLASMID_VECTOR.get(),
                () -> BiotechItems.NEURAL_PLASMID.get()),
            page("Neural Stem Culture", """
                A Yeast Culture, a Neural Plasmid and an Agar Plate, in %d mB of broth, make the Neural \
                Stem Culture: yeast that grows neural stem cells.

                Kept in a sterile Culture Vat it grows %d Neural Stem Cells from %d mB of broth. A Bacterial \
                Vat grows %d a cycle from %d mB, but each cycle there is a %d%% chance the yeast drops the \
                plasmid: the culture leaves through the Output Bus as plain Yeast Culture, and the next one \
                in the Input Bus takes over. Clone the stem culture (sterile) to keep a stock.""".formatted(
                    500, 1, 1000,
                    2, 1000,
                    4),
                () -> BioBlocks.culture(Culture.NEURAL_STEM), () -> BiotechItems.NEURAL_STEM_CELLS.get()),
            page("Organoids", """
                In a sterile Gene Bench, %d Neural Stem Cells on an Agar Plate in %d mB of growth medium \
                grow into a Neural Organoid: a speck of brain the size of a lentil.

                The sterile Assembler wires one organoid with %d CPU Chips, %d fine gold wire and %d SMD \
                transistors into %d Neural Chips, without a spider eye in sight. The neural circuits (LuV \
                to UV, and the Neural Mainframe) take them as before."""
                .formatted(4, 1000,
                    2, 16, 8, 2),
                () -> BiotechItems.NEURAL_ORGANOID.get(), () -> MachineItems.get(MachinePart.NEURAL_CHIP),
                () -> Items.SPIDER_EYE),
            page("Strains at a glance", """
                Yeast: biomass into ethanol. Methanogens: biomass into methane (vat), fermented biomass \
                into biogas (Fermenter). Nitrogen fixers: ammonia and Fertilizer, and plasmid vectors. \
                Cellulolytic: broth into enzyme solution. Neural stem: broth into stem cells, now and \
                then yeast again.

                In a Bacterial Vat every culture lasts %d cycles.""".formatted(16),
                () -> BioBlocks.culture(Culture.YEAST), () -> BioBlocks.culture(Culture.NITROGEN_FIXING))
        ));
    }

    /**
     * Always picks the LV variant of the given machine kind. The lookup by tier, then by kind,
     * then get() runs inside the lambda, so any failure in it shows up when the icon is requested,
     * not when the chapter is built.
     */
    private static Supplier<? extends ItemLike> machine(ProcessingMachineKind kind) {
        return () -> ModItems.PROCESSING_MACHINES.get(VoltageTier.LV).get(kind).get();
    }

    @SafeVarargs
    private static GuideContent.TextPage page(String title, String text, Supplier<? extends ItemLike>... icons) {
        // List.of copies the icons, so the page does not share the varargs array, and a null
        // supplier throws here. The icons go before the text, as TextPage expects.
        return new GuideContent.TextPage(title, List.of(icons), text);
    }

    /**
     * Turns a power draw into the name of the tier that covers it: tierFor picks the tier and
     * tierName names it. The pages pass 64, 480 and 1920, so the tier printed in the text follows
     * TechyEnergy's thresholds instead of being written out by hand.
     */
    private static String tier(int euPerTick) {
        return TechyEnergy.tierName(TechyEnergy.tierFor(euPerTick));
    }

    /**
     * Only static factories are offered, so the class cannot be instantiated.
     */
    private BiotechChapter() {}
}
