/*
 * Builds the guide chapter on sterile cleanrooms and neural circuits as a list of five text pages,
 * each with icon suppliers. Unlike the other chapters, no text here is formatted: every figure is
 * written straight into the strings. The private page helper wraps a title, a text and the icons
 * into a TextPage.
 */
package com.belvatix.client.guide;

import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.MachinePart;
import com.belvatix.machine.ProcessingMachineKind;
import com.belvatix.registry.MachineItems;
import com.belvatix.registry.MachineMultiblocks;
import com.belvatix.registry.ModItems;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.ItemLike;

/** The Neural chapter: sterile culturing, the chips, and the neural mainframe. */
public final class NeuralChapter {
    /**
     * Each call returns a new Chapter. The title string passed here is its own literal, with no
     * TITLE constant kept for it.
     */
    public static GuideContent.Chapter chapter() {
        // The chapter icon and page icons are lambdas, so MachineItems.get and the nested
        // ModItems.PROCESSING_MACHINES lookups, first by tier, then by machine kind, then get(),
        // run only when something calls the supplier. Because these strings never go through
        // formatted, the single "100%" is printed as written; adding a formatted call would mean
        // writing it as %%.
        return new GuideContent.Chapter("Sterile Cleanroom & Neural Circuits", () -> MachineItems.get(MachinePart.NEURAL_CHIP), List.of(
        page("A sterile cleanroom", """
            Some work needs more than clean air: living tissue dies from a \
            single stray microbe. Build an ordinary Cleanroom, but make its \
            whole ceiling Sterilizing Filter Casings with at least one UV \
            Lamp Casing among them. Once it reaches 100% cleanliness it is \
            also sterile (its status says so), and machines inside it can run \
            sterile recipes.

            Sterile recipes are marked as needing a cleanroom in JEI; a plain \
            cleanroom will not do for them.""", MachineMultiblocks.STERILE_FILTER_CASING_ITEM, MachineMultiblocks.UV_LAMP_CASING_ITEM),
        page("Growth medium", "Cells need feeding. Distil water in the Distillery into Distilled Water, then react 4 sugar and 2 rotten flesh with 1000 mB of it in a Chemical Reactor: 1000 mB of Growth Medium.",
            () -> ModItems.PROCESSING_MACHINES.get(VoltageTier.LV).get(ProcessingMachineKind.CHEMICAL_REACTOR).get()),
        page("Culture Vat", "Inside a sterile cleanroom, a Culture Vat grows a spider eye's cells in 1000 mB of growth medium into 4 Living Tissue Sheets. It needs HV power at least; better tiers overclock it.",
            () -> ModItems.PROCESSING_MACHINES.get(VoltageTier.HV).get(ProcessingMachineKind.CULTURE_VAT).get(),
            () -> MachineItems.get(MachinePart.LIVING_TISSUE_SHEET)),
        page("Neural chips and boards", "Also sterile, in the Assembler: 2 tissue sheets, a CPU chip, 8 fine gold wire and 4 SMD transistors in growth medium make a Neural Chip. A multilayer fiber-reinforced board with a tissue sheet and 4 platinum foil makes a Neural Circuit Board.",
            () -> MachineItems.get(MachinePart.NEURAL_CHIP), () -> MachineItems.get(MachinePart.NEURAL_CIRCUIT_BOARD)),
        page("Neural circuits", """
            The sterile Circuit Assembler solders them into circuits, a new \
            route to the top tiers:
            A neural board and a neural chip make 2 LuV circuits; a board \
            and 2 chips, 2 ZPM circuits; 2 boards and 4 chips, a UV circuit.
            Neural Mainframe: the UHV circuit, from 4 neural boards, 2 UV \
            circuits, 8 neural chips and SMDs. Every UHV machine part asks \
            for it.""", () -> MachineItems.get(MachinePart.NEURAL_MAINFRAME))));
    }

    /**
     * The varargs array is only read once by List.of, so the annotation is safe here.
     */
    @SafeVarargs
    private static GuideContent.TextPage page(String title, String text, Supplier<? extends ItemLike>... icons) {
        // List.of keeps the icons in the order given and rejects a null supplier with
        // NullPointerException.
        return new GuideContent.TextPage(title, List.of(icons), text);
    }

    /**
     * No instances: chapter() is the only entry point.
     */
    private NeuralChapter() {}
}
