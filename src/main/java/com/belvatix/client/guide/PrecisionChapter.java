/*
 * Builds the guide chapter on the precision machines as a fixed, ordered list of six pages: three
 * MultiblockPage entries alternate with three text pages made by the page helper. The
 * MultiblockPage entries get their structure patterns from MachineMultiblocks while chapter()
 * runs. Every icon, the chapter's own included, is a Supplier, so the item lookups inside the
 * lambdas wait until a caller invokes them. Nothing is cached, and each call builds a new Chapter.
 */
package com.belvatix.client.guide;

import com.belvatix.machine.IndustrialKind;
import com.belvatix.machine.MachinePart;
import com.belvatix.registry.MachineItems;
import com.belvatix.registry.MachineMultiblocks;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.ItemLike;

/**
 * The top of the industrial line: the Precision Assembler, the Component
 * Assembly Line and the Nanite Forge.
 */
public final class PrecisionChapter {

    /**
     * The chapter's heading. A static final String set from a literal is a compile-time constant,
     * so Java copies its value into every class that reads it. A change here reaches those classes
     * only when they are recompiled as well.
     */
    public static final String TITLE = "Precision Assembly";

    /**
     * Returns a new Chapter on each call. The page list comes from List.of, so it cannot be
     * changed afterwards and would throw NullPointerException on a null page. pattern(kind) runs
     * during this call for each of the three MultiblockPage entries, not when the page is shown,
     * so MachineMultiblocks must be able to supply those patterns by the time this method is
     * called.
     */
    public static GuideContent.Chapter chapter() {
        return new GuideContent.Chapter(TITLE,
                () -> MachineMultiblocks.CONTROLLER_ITEMS.get(IndustrialKind.PRECISE_ASSEMBLER).get(),
                List.of(
                        new GuideContent.MultiblockPage("Precise Assembler",
                                MachineMultiblocks.pattern(IndustrialKind.PRECISE_ASSEMBLER),
                                "A hollow 3 x 3 x 3 cube of Precision Casings."),
                        page("Casing Mks",
                                "Precision Casings come in Mk I (tungstensteel), Mk II (rhodium, from Mk I) and "
                                        + "Mk III (naquadah, from Mk II). Mix them as you like: the weakest casing "
                                        + "in the cube decides which precision recipes it will run (JEI shows each "
                                        + "recipe's Mk).\n\nIt also runs every Assembler recipe, many at once, like "
                                        + "the other industrial machines.",
                                () -> MachineMultiblocks.CASING_ITEMS.get(IndustrialKind.PRECISE_ASSEMBLER).get(),
                                MachineMultiblocks.PRECISION_CASING_MK2_ITEM,
                                MachineMultiblocks.PRECISION_CASING_MK3_ITEM),
                        page("Precision parts",
                                "Mk I: a Precision Servo pair from an IV motor, tungstensteel, a master circuit "
                                        + "and platinum wire (IV power).\nMk II: a Precision Optic pair from an LuV "
                                        + "emitter, iridium, an ultimate circuit and diamonds (LuV power).\nMk III: "
                                        + "a Quantum Lattice from a servo, an optic, naquadah and a superconductor "
                                        + "circuit (ZPM power).\n\nThe highest machines of all are built from these.",
                                () -> MachineItems.get(MachinePart.PRECISION_SERVO),
                                () -> MachineItems.get(MachinePart.PRECISION_OPTIC),
                                () -> MachineItems.get(MachinePart.QUANTUM_LATTICE)),
                        new GuideContent.MultiblockPage("Component Assembly Line",
                                MachineMultiblocks.pattern(IndustrialKind.COMPONENT_ASSEMBLY_LINE),
                                "A 3 x 3 tunnel of Component Casings, 9 blocks long."),
                        page("Components by the crate",
                                "The Component Assembly Line makes every motor and every machine component (pumps, "
                                        + "conveyors, pistons, robot arms, emitters, sensors and field generators), "
                                        + "LV right up to Cosmic Voltage, 16 at a time in soldering alloy, for about "
                                        + "half the motors, circuits and metal the crafting grid wants, and with no "
                                        + "research for the top tiers. It makes no circuits: those come from the "
                                        + "Circuit Assembly Line.\n\nEmitters, sensors and field generators take much "
                                        + "the same parts, so each wants a Programmed Circuit in an Input Bus to say "
                                        + "which (it is not used up): 1 for emitters, 2 for sensors, 3 for field "
                                        + "generators.\n\nIts Component Casings set how high it reaches: Mk I LV to "
                                        + "EV, Mk II IV to ZPM, Mk III UV and up. The weakest casing in the line "
                                        + "counts. It needs EV power or better.",
                                () -> MachineMultiblocks.CONTROLLER_ITEMS.get(IndustrialKind.COMPONENT_ASSEMBLY_LINE).get(),
                                () -> MachineMultiblocks.CASING_ITEMS.get(IndustrialKind.COMPONENT_ASSEMBLY_LINE).get(),
                                MachineMultiblocks.COMPONENT_CASING_MK2_ITEM,
                                MachineMultiblocks.COMPONENT_CASING_MK3_ITEM),
                        new GuideContent.MultiblockPage("Nanite Forge",
                                MachineMultiblocks.pattern(IndustrialKind.NANITE_FORGE),
                                "A hollow 5 x 5 x 5 cube of Nanite Containment Casings; UHV power or better."),
                        page("Nanites",
                                "The Nanite Forge turns a Quantum Lattice, 8 of a metal dust, two circuits and a "
                                        + "fluid into 16 nanites. There are three grades:\n"
                                        + "Naquadah Nanites: naquadah dust, Neural Mainframes and helium plasma "
                                        + "(UHV).\n"
                                        + "Quasarium Nanites: quasarium dust, Nova Circuits and naquadria (QV), with "
                                        + "Naquadah Nanites in the input as catalyst.\n"
                                        + "Cosmolite Nanites: cosmolite dust, Quasar Circuits and helium plasma (CV), "
                                        + "with Quasarium Nanites as catalyst.\n\n"
                                        + "A catalyst is never used up. Nova, Quasar and Cosmic Circuits take "
                                        + "Naquadah, Quasarium and Cosmolite Nanites as their catalyst on the "
                                        + "Assembly Line. Naquadah Nanites also serve the Circuit Board Factory and "
                                        + "the Spacetime Compressor, and Quasarium Nanites the Stellar Harness.",
                                () -> MachineItems.get(MachinePart.NAQUADAH_NANITES),
                                () -> MachineItems.get(MachinePart.QUASARIUM_NANITES),
                                () -> MachineItems.get(MachinePart.COSMOLITE_NANITES))));
    }

    /**
     * Makes a text page from a title, its body and any number of icon suppliers, kept in the order
     * given. The annotation silences the unchecked generic-array warnings that a varargs of
     * Supplier<? extends ItemLike> raises at each call. That holds because the array is only read
     * into List.of, never stored or written.
     */
    @SafeVarargs
    private static GuideContent.TextPage page(String title, String text,
            Supplier<? extends ItemLike>... icons) {
        // TextPage takes the icons before the text, the reverse of this helper's parameters.
        // List.of copies the array into an unmodifiable list, throws NullPointerException on a
        // null supplier, and gives an empty list when no icons are passed.
        return new GuideContent.TextPage(title, List.of(icons), text);
    }

    /**
     * Private and empty so that this holder of a constant and static methods cannot be
     * instantiated.
     */
    private PrecisionChapter() {
    }
}
