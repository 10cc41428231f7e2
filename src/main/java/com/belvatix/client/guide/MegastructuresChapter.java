/*
 * Builds the guide chapter on megastructures as one fixed, immutable list of pages: text pages,
 * each followed by a multiblock page showing its structure, except the Antimatter Collider page,
 * which has none. The text pages fill their figures with String.formatted. Some figures are
 * literals written into the call. Others are read from the MegastructureBalance maps, and the
 * collider's icons come from the MachineMultiblocks per-kind item maps. The private page helper
 * turns a title, a text and any number of icon suppliers into a TextPage, so each entry in the
 * list reads as one call.
 */
package com.belvatix.client.guide;

import com.belvatix.machine.IndustrialKind;
import com.belvatix.megastructure.MegaBlocks;
import com.belvatix.megastructure.MegaItem;
import com.belvatix.megastructure.MegastructureBalance;
import com.belvatix.registry.MachineMultiblocks;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.ItemLike;

/** The Megastructures chapter of the guide. */
public final class MegastructuresChapter {
    /**
     * The chapter heading as a public constant, holding the same text that chapter() passes to the
     * Chapter it builds.
     */
    public static final String TITLE = "Megastructures";

    /**
     * Each call builds a new Chapter from scratch. It repeats every map lookup, every pattern
     * get() and every format, so a change to a balance value is seen the next time the chapter is
     * built.
     */
    public static GuideContent.Chapter chapter() {
        // Each %d must get an integral argument, or formatted throws
        // IllegalFormatConversionException when the chapter is built, so the balance map values
        // used with %d have to be integers or longs. Trailing backslashes in the text blocks join
        // the lines into one, and only the blank line keeps a paragraph break. %d%% prints a
        // number and then a literal percent sign. %d prints no grouping, so 134217728 reads "up to
        // 134217728 EU a tick". The 1.5 given to a %s comes out as "restores 1.5". The structure
        // patterns are fetched with get() here, when the list is built, while icons such as the
        // Stellar Collector lambda stay suppliers that page never calls.
        return new GuideContent.Chapter("Megastructures", MegaBlocks.SINGULARITY_COMPRESSOR,
            List.of(page("Antimatter", """
                The Antimatter Collider (UHV) is a 5 x 5 x 5 shell of Magnetic \
                Trap Casing: any casing can be a hatch or an Energy Hatch. It \
                fires %d mB of a fusion plasma at itself for %d seconds and \
                catches a few mB of antimatter in its traps: %d from helium \
                plasma, %d from argon, %d from iron and %d from nickel. The \
                helium and argon come back out as gas.

                Like the other big shells it runs several recipes at once, \
                more on a better Energy Hatch, and overclocks without loss. \
                Pipe the antimatter out of an Output Hatch.""".formatted(
                    1000,
                    20,
                    MegastructureBalance.COLLIDER_YIELD.get("helium_plasma"),
                    MegastructureBalance.COLLIDER_YIELD.get("argon_plasma"),
                    MegastructureBalance.COLLIDER_YIELD.get("iron_plasma"),
                    MegastructureBalance.COLLIDER_YIELD.get("nickel_plasma")),
                MachineMultiblocks.CONTROLLER_ITEMS.get(IndustrialKind.ANTIMATTER_COLLIDER),
                MachineMultiblocks.CASING_ITEMS.get(IndustrialKind.ANTIMATTER_COLLIDER)),
                page("Antimatter Reactor", """
                Antimatter and ordinary matter destroy each other completely, \
                and all of it comes out as energy. In the reactor's magnetic \
                bottle each mB of antimatter meets %d mB of a matter fuel \
                from another Input Hatch: hydrogen gives %d million EU, \
                deuterium %d%% of that and tritium %d%%.

                It sends up to %d EU a tick into its Dynamo Hatches, and only \
                as much as they have room for; with no fuel or no room it \
                waits. The bottle cannot fail: there is nothing in it to \
                explode.""".formatted(
                    1,
                    200L,
                    MegastructureBalance.MATTER_FUELS.get("deuterium"),
                    MegastructureBalance.MATTER_FUELS.get("tritium"),
                    134217728),
                MegaBlocks.ANTIMATTER_REACTOR, MegaBlocks.ANNIHILATION_CASING),
                new GuideContent.MultiblockPage("Antimatter Reactor",
                    MegaBlocks.ANTIMATTER_REACTOR_PATTERN.get(),
                    "A 5 x 5 x 5 shell of Annihilation Casing round an empty "
                        + "3 x 3 x 3 bottle, the controller in the middle of "
                        + "the floor's front row. Put Input Hatches for the "
                        + "antimatter and the fuel, and Dynamo Hatches, "
                        + "anywhere in the shell."),
                page("The Stellar Swarm", """
                A Stellar Collector Module is a folded mirror-sail with a \
                beam emitter. Sent round the sun with thousands of others, it \
                joins the world's Stellar Swarm, and the swarm beams its light \
                down as power.

                The Swarm Launch Site (%s) takes a module from an Input Bus and \
                %d mB of Metallic Hydrogen Propellant from an Input Hatch, and \
                throws it up its Launch Rail in %d seconds on %d EU a tick. \
                Built on the orbital station, a launch burns half the \
                propellant.

                Modules wear out: half of the swarm fails every %d days, so \
                keep a launch site busy.""".formatted(
                    "UHV",
                    4000,
                    10,
                    1966080,
                    7L),
                MegaBlocks.SWARM_LAUNCH_SITE,
                () -> MegaBlocks.item(MegaItem.STELLAR_COLLECTOR),
                MegaBlocks.LAUNCH_RAIL),
                new GuideContent.MultiblockPage("Swarm Launch Site",
                    MegaBlocks.SWARM_LAUNCH_SITE_PATTERN.get(),
                    "A 5 x 5 pad of Launch Site Casing, the controller in "
                        + "the middle of its front row, and a Launch Rail 8 "
                        + "blocks tall on the middle of the pad. The pad "
                        + "takes the Energy Hatch, the Input Bus of modules "
                        + "and the Input Hatch of propellant."),
                page("Swarm Receiver", """
                Wherever it stands, the Swarm Receiver's dish catches the \
                swarm's beams: %d EU a tick for every module in orbit, up \
                to %d modules a receiver. Receivers share one swarm, they do \
                not copy it: what one draws on, the others cannot that tick.

                Right-click the controller to see how many modules are up, \
                how many have been launched and how many have failed.""".formatted(
                    32768,
                    2048),
                MegaBlocks.SWARM_RECEIVER,
                MegaBlocks.RECEIVER_PANEL, MegaBlocks.RECEIVER_CASING),
                new GuideContent.MultiblockPage("Swarm Receiver",
                    MegaBlocks.SWARM_RECEIVER_PATTERN.get(),
                    "A 5 x 5 floor of Receiver Casing, the controller in the "
                        + "middle of its front row, under a round dish of 21 "
                        + "Receiver Panels. Dynamo Hatches go in the floor."),
                page("Singularity Compressor", """
                A Singularity Seed is a pinch of collapsed matter held in a \
                cage of fields. Put one in an Input Bus of the Singularity \
                Compressor (%s; the seed is kept) and it takes a whole batch \
                at once: up to %d copies of one of its recipes, pressing %d \
                plates into a dense plate, packing ingots into metal blocks, \
                or crushing %d coal blocks into a diamond.

                While a batch runs its stability falls, faster the bigger the \
                batch. Strange Matter in an Input Hatch props it up: %d mB \
                restores %s. Let it reach zero and the seed's field collapses \
                and the batch is lost. That is all: the seed, the machine and \
                everything round it are unharmed.""".formatted(
                    "SV",
                    256,
                    9,
                    8,
                    1,
                    1.5),
                MegaBlocks.SINGULARITY_COMPRESSOR,
                () -> MegaBlocks.item(MegaItem.SINGULARITY_SEED),
                MegaBlocks.GRAVITON_COIL),
                new GuideContent.MultiblockPage("Singularity Compressor",
                    MegaBlocks.SINGULARITY_COMPRESSOR_PATTERN.get(),
                    "A 7 x 7 x 7 shell of Singularity Casing, the controller "
                        + "in the middle of the floor's front row. Inside it "
                        + "is empty but for a ring of 16 Graviton Coils round "
                        + "the middle layer. The shell takes the Energy Hatch "
                        + "(SV), the Input Buses, the Input Hatch of Strange "
                        + "Matter and the Output Buses.")));
    }

    /**
     * Safe because the icons array is only read, copied once by List.of, and never stored or
     * written to. The annotation silences the generic-varargs warning that Supplier<? extends
     * ItemLike>... would raise.
     */
    @SafeVarargs
    private static GuideContent.TextPage page(String title, String text,
            Supplier<? extends ItemLike>... icons) {
        // List.of copies the icons in the order they were passed, which is also the order they
        // appear in, and throws NullPointerException if any supplier is null. With no icons the
        // page gets an empty list.
        return new GuideContent.TextPage(title, List.of(icons), text);
    }

    /**
     * Only the static chapter() is meant to be used, so the class is never instantiated.
     */
    private MegastructuresChapter() {}
}
