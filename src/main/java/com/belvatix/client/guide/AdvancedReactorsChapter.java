/*
 * Builds the advanced reactors guide chapter. A multiblock page showing each structure's pattern
 * introduces the pebble-bed and then the molten salt reactor, and the five text pages after each
 * explain that reactor's fuel, heat, control and waste. chapter() fetches both patterns while it
 * runs. The icon suppliers, whether registry fields or lambdas around lookups, are handed on
 * uncalled. Figures in the text are filled by String.formatted: one comes from
 * NuclearBlocks.PEBBLE_BED_SIZE and the rest are literals.
 */
package com.belvatix.client.guide;

import com.belvatix.nuclear.NuclearBlocks;
import com.belvatix.nuclear.NuclearItem;
import com.belvatix.registry.MachineMultiblocks;
import com.belvatix.registry.PowerRegistry;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.ItemLike;

/** The guide chapter on the pebble-bed and molten salt reactors. */
public final class AdvancedReactorsChapter {

    public static final String TITLE = "Advanced Reactors";

    /**
     * Returns a fresh chapter on every call; the page list is immutable and ordered, so a new page
     * goes in by its position among the List.of arguments. The two MultiblockPage entries call the
     * pattern suppliers' get() here, so the patterns must be available when chapter() runs. The
     * lambdas around NuclearBlocks.item(...) and PowerRegistry.NUCLEAR_WASTE.get() turn those
     * lookups into suppliers that run only when an icon is asked for. Fields such as
     * PEBBLE_BED_REACTOR_ITEM are already suppliers and pass straight through.
     */
    public static GuideContent.Chapter chapter() {
        // On "The bed", the six values fill in order: the pebble count from PEBBLE_BED_SIZE, 20
        // ticks between drops, 512 HU/t for 40 minutes for uranium, and 256 HU/t for 80 minutes
        // for thorium. The "5 x 5 shaft, 7 tall" wording is plain text and does not follow
        // PEBBLE_BED_SIZE. On the helium page, 900 is the kelvin threshold, 32 the HU carried per
        // mB, and 64 the mB of steam per mB of helium. A placeholder count that outruns its
        // arguments throws when the chapter is built.
        return new GuideContent.Chapter(TITLE, NuclearBlocks.PEBBLE_BED_REACTOR_ITEM, List.of(
                new GuideContent.MultiblockPage("Pebble-Bed Reactor",
                        NuclearBlocks.PEBBLE_BED_PATTERN.get(),
                        "A 5 x 5 shaft, 7 tall, empty inside: the bed."),
                page("Fuel pebbles",
                        "A pebble is a ball of graphite holding eight Layered Kernels. Each kernel is a bead"
                                + " of uranium or thorium fuel wrapped in shells of carbon and Silicon Carbide"
                                + " Grit that keep the fission products in, so the pebble can run far hotter than"
                                + " a fuel rod.\n\n"
                                + "Kernels come from a Chemical Reactor; the coating needs methane; an Assembler"
                                + " presses the pebble.",
                        () -> NuclearBlocks.item(NuclearItem.URANIUM_FUEL_KERNEL),
                        () -> NuclearBlocks.item(NuclearItem.COATED_URANIUM_KERNEL),
                        () -> NuclearBlocks.item(NuclearItem.URANIUM_FUEL_PEBBLE)),
                page("The bed",
                        ("Fresh pebbles from the Input Buses fill the bed, one per empty block inside: %d in"
                                + " all. Every %d ticks the pebble at the bottom drops out; a spent one goes to"
                                + " the Output Buses, the rest go back on top, so each pebble passes through the"
                                + " core many times.\n\n"
                                + "Uranium Fuel Pebble: %d HU/t for %d minutes. Thorium Fuel Pebble: %d HU/t for"
                                + " %d minutes.").formatted(NuclearBlocks.PEBBLE_BED_SIZE, 20, 512, 40, 256, 80),
                        NuclearBlocks.PEBBLE_BED_REACTOR_ITEM,
                        NuclearBlocks.PEBBLE_BED_CASING_ITEM),
                page("The helium loop",
                        ("Helium in the Input Hatches carries off the heat above %d K: every mB takes %d HU"
                                + " and leaves as Hot Helium.\n\n"
                                + "A Large Heat Exchanger turns Hot Helium and water into steam (%d mB per mB)"
                                + " or, switched with a screwdriver, superheated steam, and hands the helium back"
                                + " for the reactor.")
                                .formatted(900, 32, 64),
                        PowerRegistry.LARGE_HEAT_EXCHANGER_ITEM),
                page("Temperature",
                        ("The bed cannot melt down. Past %d K the hot fuel slows its own reaction, and at %d K"
                                + " it stops until it cools. Without helium it just sits hot and idle.\n\n"
                                + "A redstone signal on the controller drops absorber spheres into the bed:"
                                + " strength 15 stops it, weaker signals hold it back in proportion. Look at the"
                                + " controller for its temperature, pebbles and helium flow.")
                                .formatted(1100, 1500),
                        NuclearBlocks.PEBBLE_BED_REACTOR_ITEM),
                page("Spent pebbles",
                        "A Chemical Bath of nitric acid dissolves a spent pebble: a uranium pebble gives back"
                                + " uranium, plutonium and Nuclear Waste; a thorium pebble gives back thorium,"
                                + " the Uranium-233 it bred, and Nuclear Waste.\n\n"
                                + "Breaking the controller drops the bed; a pebble that has burned at all comes"
                                + " out spent.",
                        () -> NuclearBlocks.item(NuclearItem.DEPLETED_URANIUM_FUEL_PEBBLE),
                        () -> NuclearBlocks.item(NuclearItem.URANIUM_233_DUST)),
                new GuideContent.MultiblockPage("Molten Salt Reactor",
                        NuclearBlocks.MOLTEN_SALT_PATTERN.get(),
                        "A 5 x 5 x 5 vessel round a 3 x 3 x 3 graphite core."),
                page("The salts",
                        "Fluoride Carrier Salt: lithium and beryllium dissolved in hydrofluoric acid. With"
                                + " enriched uranium or Uranium-233 it makes Uranium Fuel Salt; with thorium,"
                                + " Thorium Blanket Salt.\n\n"
                                + "Coolant Salt comes from salt, lithium and hydrofluoric acid. Fluorine is"
                                + " hydrofluoric acid split in an Electrolyzer.",
                        NuclearBlocks.MOLTEN_SALT_CASING_ITEM,
                        NuclearBlocks.GRAPHITE_MODERATOR_ITEM),
                page("Running the salt",
                        ("At full power %d mB of fuel salt a tick flows through the core, %d HU per mB, and"
                                + " leaves as Spent Fuel Salt. Coolant Salt carries off the heat above %d K: %d"
                                + " HU per mB, leaving as Hot Coolant Salt for a Large Heat Exchanger.\n\n"
                                + "Each kind of salt needs its own Input or Output Hatch.")
                                .formatted(2, 16384, 800, 64),
                        NuclearBlocks.MOLTEN_SALT_REACTOR_ITEM),
                page("Hot salt",
                        ("Hot salt expands and slows the reaction: past %d K the reactor throttles, at %d K it"
                                + " stops. It cannot melt down. A redstone signal on the controller holds it"
                                + " back too.")
                                .formatted(1000, 1300),
                        NuclearBlocks.MOLTEN_SALT_REACTOR_ITEM),
                page("Breeding",
                        ("Thorium Blanket Salt in an Input Hatch soaks up the spare neutrons: %d mB a tick at"
                                + " full power leaves as Irradiated Blanket Salt, full of protactinium.\n\n"
                                + "Let it sit in a Decay Tank (half of it decays every %d minutes), then"
                                + " fluorinate the Decayed Blanket Salt: the thorium salt comes back, and Bred"
                                + " Uranium Hexafluoride reduced with hydrogen gives Uranium-233.")
                                .formatted(2, 5),
                        NuclearBlocks.DECAY_TANK_ITEM,
                        () -> NuclearBlocks.item(NuclearItem.URANIUM_233_DUST)),
                page("Cleaning the salt",
                        "Fluorine strips the uranium left in Spent Fuel Salt as uranium hexafluoride, leaving"
                                + " Fission Product Salt. A Centrifuge spins the fission products out of that as"
                                + " Nuclear Waste (with a little caesium and strontium) and gives the carrier"
                                + " salt back.\n\n"
                                + "Every salt with uranium or thorium in it is radioactive in a cell; wear a"
                                + " Hazmat Suit.",
                        () -> PowerRegistry.NUCLEAR_WASTE.get(),
                        MachineMultiblocks.REACTOR_GLASS_ITEM)
        ));
    }

    @SafeVarargs
    private static GuideContent.TextPage page(String title, String text,
            Supplier<? extends ItemLike>... icons) {
        // TextPage takes the icons before the text, the reverse of page()'s parameters.
        return new GuideContent.TextPage(title, List.of(icons), text);
    }

    private AdvancedReactorsChapter() {
    }
}
