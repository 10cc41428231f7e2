/*
 * Builds the guide chapter on heavy machines as a fixed list of pages: five text pages with item
 * icons and one multiblock page for the fusion reactor. chapter() assembles the pages and fills
 * their number placeholders with String.formatted. industrial() and page() keep the icon lookups
 * lazy and wrap them into text pages. No state is kept between calls, and each call to chapter()
 * returns a new Chapter.
 */
package com.belvatix.client.guide;

import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.FusionMark;
import com.belvatix.machine.IndustrialKind;
import com.belvatix.machine.ProcessingMachineKind;
import com.belvatix.registry.MachineMultiblocks;
import com.belvatix.registry.ModItems;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.ItemLike;

/**
 * The chapter on the heavier machines: four more parallel machines, the Parallel Blast Smelter, the Catalytic
 * Cracker, the Electromagnetic Compactor, the Plasma Smelter and the Fusion Reactor Mk IV.
 */
public final class HeavyIndustryChapter {

    /**
     * Each call rebuilds every page. Registry reads written directly in the arguments, such as
     * FUSION_MK4_PATTERN.get(), run now, while the icon suppliers run only when something later
     * calls them.
     */
    public static GuideContent.Chapter chapter() {
        // List.of gives an immutable list and rejects null elements. Each formatted call needs one
        // integral argument per %d, in order: the blast page's six numbers fill the five coil
        // heats and then the pollution rate, so 1800 becomes "Heating Coil 1800 K" and 400 the
        // rate. The cracker's five fill the coil counts. The fusion page reads startupEu and
        // plasmaPerTick from FusionMark.MK4, which must be integral types or formatting throws
        // when the chapter is built.
        List<GuideContent.Page> pages = List.of(
            page("Four more parallel machines",
                 "Thermal Separation Plant: Thermal Centrifuge recipes, many at once (a purified ore gives a centrifuged ore and its byproducts).\n\n"
                 + "Industrial Press: Forming Press recipes, and Bender recipes too (ingot to plate, plate to 4 foil).\n\n"
                 + "Extrusion Line: Extruder recipes. Put the extruder shape in an input; it is never used up.\n\n"
                 + "Arc Smelting Plant: Arc Furnace recipes, with oxygen in a fluid input: steel from iron, and melting parts back into ingots and nuggets.\n\n"
                 + "Their structure pages are in the Industrial Machines chapter.",
                 industrial(IndustrialKind.THERMAL_PLANT), industrial(IndustrialKind.PRESS),
                 industrial(IndustrialKind.EXTRUSION_LINE), industrial(IndustrialKind.ARC_PLANT)),
            page("Parallel Blast Smelter",
                 ("Electric Blast Smelter recipes, many at once. It is 3 x 3 and 4 tall: a ring of casings round the "
                  + "controller at the bottom, two rings of 8 heating coils, and a layer of casings on top.\n\n"
                  + "Its heat is that of its coolest coil: Heating Coil %d K, Ferrochrome %d K, Nichrome %d K, "
                  + "Tungsten Steel %d K, Veltrium %d K, plus 100 K for every tier of power above MV. A recipe "
                  + "runs only if its heat is no higher. Parallel runs grow with the power port's tier.\n\n"
                  + "It pollutes like a blast smelter: %d a second while running.")
                 .formatted(1800, 2700, 3600, 5000, 7200, 400),
                 industrial(IndustrialKind.BLAST_ARRAY)),
            page("Catalytic Cracker",
                 ("Runs only the cracking recipes of the Chemical Reactor, many at once. Built like the Parallel "
                  + "Blast Smelter, but its parallel runs come from its coils, not its power port: %d with Heating "
                  + "Coils, %d Ferrochrome, %d Nichrome, %d Tungsten Steel, %d Veltrium. The power port still has "
                  + "to feed them all.\n\n"
                  + "Refinery gas + steam: ethylene, propene and methane. Naphtha + hydrogen: benzene, toluene "
                  + "and propene. LPG + steam: butadiene and propene. Naphtha + steam: ethylene and refinery gas.")
                 .formatted(4, 8, 12, 16, 20),
                 industrial(IndustrialKind.CRACKER)),
            page("Electromagnetic Compactor",
                 "Does the Detonation Compressor's work with magnets instead of explosives: no TNT, at 16 "
                 + "times the power (480 EU/t for the diamond recipes, so 1 at a time at HV and 4 at EV).\n\n"
                 + "4 coal or graphite dust make 1 diamond; 1 emerald block makes 3 diamonds.",
                 industrial(IndustrialKind.COMPACTOR)),
            page("Plasma Smelter",
                 "A single-block machine, LV to CV. It does every Arc Furnace recipe with 10 mB of helium plasma "
                 + "in place of the oxygen: four times as fast (5 ticks at least) at four times the power. "
                 + "Steel from an iron ingot takes 50 ticks at 360 EU/t, so it needs HV.\n\n"
                 + "Plasma only flows through Tungsten Steel pipes.",
                 () -> ModItems.PROCESSING_MACHINES.get(VoltageTier.HV).get(ProcessingMachineKind.PLASMA_SMELTER).get()),
            new GuideContent.MultiblockPage("Fusion Reactor Mk IV", MachineMultiblocks.FUSION_MK4_PATTERN.get(),
                 ("The last fusion reactor: a 7 x 7 ring of Advanced Fusion Coils between two rings of Fusion "
                  + "Casing Mk IV, the controller in the middle of the front.\n\n"
                  + "It needs %d EU stored to start. Then it fuses helium-3 with helium-3 into %d mB of helium "
                  + "plasma a tick, sent out through fluid output ports: enough for about two Large Plasma "
                  + "Turbines. Without fuel for a second it shuts down and must be started again.\n\n"
                  + "Controller: 4 Apex Circuits, 2 UV Field Generators, 2 Fusion Reactor Mk III and a UV hull.")
                 .formatted(FusionMark.MK4.startupEu, FusionMark.MK4.plasmaPerTick)));
        // The chapter icon reuses the Parallel Blast Smelter controller supplier, the same icon
        // that machine's page shows.
        return new GuideContent.Chapter("Heavy Industry", industrial(IndustrialKind.BLAST_ARRAY), pages);
    }

    /**
     * Returns a supplier rather than the item, so the controller-item map is read and its entry
     * resolved each time the supplier is called, not when the page is built.
     */
    private static Supplier<? extends ItemLike> industrial(IndustrialKind kind) {
        return () -> MachineMultiblocks.CONTROLLER_ITEMS.get(kind).get();
    }

    @SafeVarargs
    private static GuideContent.TextPage page(String title, String text,
                                              Supplier<? extends ItemLike>... icons) {
        // TextPage takes title, icons and text in that order, so this helper reorders its
        // arguments to keep the varargs last. List.of keeps the icons in call order, gives an
        // empty list for no icons and throws on a null supplier.
        return new GuideContent.TextPage(title, List.of(icons), text);
    }

    /**
     * Private constructor: the class offers only static methods and is never instantiated.
     */
    private HeavyIndustryChapter() {}
}
