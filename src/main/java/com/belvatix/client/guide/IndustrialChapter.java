package com.belvatix.client.guide;

import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.IndustrialKind;
import com.belvatix.registry.MachineMultiblocks;

import java.util.ArrayList;
import java.util.List;


/**
 * The chapter on the industrial multiblocks: the shared idea of parallel processing, then one page of structure per
 * machine, drawn from that machine's registered pattern.
 */
public final class IndustrialChapter {

    /**
     * Built as a mutable list because the structure pages are appended in a loop after the
     * overview page.
     */
    public static GuideContent.Chapter chapter() {
        List<GuideContent.Page> pages = new ArrayList<>();
        // parallel runs added per voltage tier
        int p = 4;
        // The counts are multiples of p:
        // 3p at HV (12), 4p at EV (16) and 8p at UV (32). The CV figure is the gap between the CV
        // and ULV ordinals times p, so adding or reordering VoltageTier constants changes that
        // figure and nothing else.
        pages.add(new GuideContent.TextPage("Parallel processing",
                List.of(() -> MachineMultiblocks.CONTROLLER_ITEMS.get(IndustrialKind.GRINDER).get(),
                        () -> MachineMultiblocks.CONTROLLER_ITEMS.get(IndustrialKind.CENTRIFUGE).get()),
            ("Industrial machines run the recipes of a single-block machine many at a time. Most are a hollow "
             + "3 x 3 x 3 cube of their own casing, with the controller in the middle of the front face; the "
             + "coiled ones are 4 tall, with two rings of heating coils.\n\n"
             + "Any casing can be swapped for an Input or Output Bus, an Input or Output Hatch, or an Energy "
             + "Hatch. The controller works at HV at least, so up to %d recipes run at once even on a lower "
             + "hatch; each tier above adds %d (%d at EV, %d at UV, up to %d at CV). The Catalytic Cracker "
             + "counts its coils instead.\n\n"
             + "Parallel runs share the hatch's power: each costs the recipe's EU, and only as many run as the "
             + "voltage can feed.\n\n"
             + "Controller: 4 advanced circuits, 2 HV motors, 2 of the HV machine it replaces and an HV hull. "
             + "Casings: 6 plates of the casing's metal, a steel frame, a hammer and a wrench make 2.")
            .formatted(3 * p, p, 4 * p, 8 * p, (VoltageTier.CV.ordinal() - VoltageTier.ULV.ordinal()) * p)));
        // Adds one structure page per IndustrialKind in enum declaration order, so a new kind gets
        // its page here without other changes.
        for (IndustrialKind kind : IndustrialKind.values()) {
            // The pattern is fetched now, while the page is built, not lazily like the icons.
            pages.add(new GuideContent.MultiblockPage(kind.displayName, MachineMultiblocks.pattern(kind),
                    "%s.\n\nCasing: %s (from %s plates)."
                    .formatted(kind.hint, kind.casingName, metal(kind.casingMaterial))));
        }
        return new GuideContent.Chapter("Industrial Machines",
                () -> MachineMultiblocks.CONTROLLER_ITEMS.get(IndustrialKind.GRINDER).get(), pages);
    }

    /**
     * Only swaps underscores for spaces, with no capitalising: "tungsten_steel" becomes "tungsten
     * steel".
     */
    private static String metal(String materialId) {
        return materialId.replace('_', ' ');
    }

    /**
     * Holds only static builders, so it is never instantiated.
     */
    private IndustrialChapter() {}
}
