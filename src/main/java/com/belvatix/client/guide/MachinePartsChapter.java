/*
 * Builds the Machine Parts guide chapter: a title, a chapter icon and five text pages in fixed
 * order, each with a title, body text and icon suppliers. Every icon is the LV version of a
 * ComponentKind, fetched through PowerRegistry.component inside a lambda, so no registry lookup
 * runs while the chapter is assembled. Only the first page's text is formatted, to fill in the
 * number of tiers taken from ComponentKind.TIERS.
 */
package com.belvatix.client.guide;

import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.ComponentKind;
import com.belvatix.registry.PowerRegistry;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.ItemLike;

/**
 * Machine-parts chapter: the seven parts ({@link ComponentKind}) and how they are obtained --
 * crafted from LV to IV, then built on the assembly line from LuV up.
 */
public final class MachinePartsChapter {

    /**
     * Each call builds a new Chapter and its pages; nothing is cached between calls.
     */
    public static GuideContent.Chapter chapter() {
        // If TIERS held 12 entries, the first page would read "comes in all 12 tiers from LV to
        // CV". The endpoints LV and CV and the "seven parts" count are literal text and do not
        // follow changes to that list.
        int tiers = ComponentKind.TIERS.size();
        // The parentheses around the concatenated first text matter: they make formatted apply to
        // the whole string. Without them it would bind only to the last literal, which has no %d,
        // and "%d" would be shown raw.
        return new GuideContent.Chapter("Machine Parts", icon(ComponentKind.ROBOT_ARM), List.of(
                page("Parts for every tier", ("Besides motors, machines are built from seven parts, "
                                + "and each comes in all %d tiers from LV to CV: the Electric Pump, Conveyor Module, "
                                + "Electric Piston, Robot Arm, Emitter, Sensor and Field Generator. A machine takes "
                                + "the parts of its own tier.\n\nLV to IV parts are crafted from the tier's metal, "
                                + "cable, circuit and motor. From LuV up they come from the Assembly Line: scan the "
                                + "tier below's part in a Scanner, then assemble it with the new tier's plates, cable, "
                                + "circuits and a motor or nether star.").formatted(tiers),
                        icon(ComponentKind.PUMP), icon(ComponentKind.CONVEYOR), icon(ComponentKind.PISTON)),

                page("Pumps and conveyors", "The Electric Pump moves fluids: it goes into Pumps, the "
                                + "Electric Pump, Pump Covers and Fluid Regulators, and into machines that handle "
                                + "fluids, such as the Fluid Canner, Distillery, Chemical Bath, Autoclave, Brewery, "
                                + "Fermenter and Fluid Heater.\n\nThe Conveyor Module moves items: it goes into "
                                + "Conveyor Covers, Assemblers, Circuit Assemblers, Packagers, Unpackagers, Cutters "
                                + "and Electromagnetic Separators. A Pump or Conveyor Cover is just an LV part on a "
                                + "plate; the faster covers wrap the tier below's cover in their own tier's parts.",
                        icon(ComponentKind.PUMP), icon(ComponentKind.CONVEYOR)),

                page("Pistons and robot arms", "The Electric Piston pushes: every machine that used to "
                                + "take a plain piston (Macerators, Compressors, Benders, Forge Hammers, Forming "
                                + "Presses, Extractors, Sifters, Extruders...) now takes its tier's Electric Piston. "
                                + "Each tier's Robot Arm is built around its piston.\n\nThe Robot Arm grabs and "
                                + "places: it goes into Assemblers, Circuit Assemblers, Packagers and Unpackagers, "
                                + "and an LV one on a plate is a Robot Arm Cover.",
                        icon(ComponentKind.PISTON), icon(ComponentKind.ROBOT_ARM)),

                page("Emitters and sensors", "Both focus through a lens that gets better each tier: "
                                + "quartz at LV, emerald at MV, an Eye of Ender at HV, diamond at EV and a nether "
                                + "star at IV.\n\nEmitters go into Scanners, Laser Engravers and Circuit Assemblers; "
                                + "sensors go into Scanners and the Energy, Item and Fluid Detector Covers.",
                        icon(ComponentKind.EMITTER), icon(ComponentKind.SENSOR)),

                page("Field generators", "A Field Generator holds matter in place: an ender pearl at "
                                + "its heart at LV, then an Eye of Ender, a diamond and a nether star.\n\nDeep "
                                + "Storage Tanks and Deep Storage Chests take an EV one to hold their billions. "
                                + "The fusion reactors take them too: IV for Mk I, LuV for Mk II, ZPM for Mk III "
                                + "and UV for Mk IV.",
                        icon(ComponentKind.FIELD_GENERATOR))));
    }

    /**
     * Every icon uses the LV tier whatever the page covers; the registry call and its get() wait
     * until the supplier is called.
     */
    private static java.util.function.Supplier<? extends ItemLike> icon(ComponentKind kind) {
        return () -> PowerRegistry.component(kind, VoltageTier.LV).get();
    }

    @SafeVarargs
    private static GuideContent.TextPage page(String title, String text,
                                              java.util.function.Supplier<? extends ItemLike>... icons) {
        // TextPage takes title, icons, text, unlike the title, text, icons order of this helper's
        // parameters.
        return new GuideContent.TextPage(title, List.of(icons), text);
    }
}
