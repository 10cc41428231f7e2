/*
 * Assembles the power-and-logistics guide chapter as a titled chapter with one icon and a fixed,
 * ordered list of text pages. Page text is built with String.formatted, taking figures from enum
 * fields such as VoltageTier.voltage, FluidKind.fuelValue, DepotTier.links,
 * PipeSize.itemsPerSecond and ItemPipeMaterial.factor, plus literals written next to them. Those
 * figures therefore follow the enums each time chapter() runs. The drums() and pipes() helpers
 * turn every constant of their enum into one text line for a %s slot. Icons are Suppliers built by
 * small helpers or inline lambdas, so no registry entry is read until something calls get() on an
 * icon.
 */
package com.belvatix.client.guide;

import com.belvatix.conduit.ItemPipeMaterial;
import com.belvatix.cover.CoverType;
import com.belvatix.depot.DepotRegistry;
import com.belvatix.depot.DepotTier;
import com.belvatix.energy.VoltageTier;
import com.belvatix.fluid.DrumType;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.PipeSize;
import com.belvatix.fluid.PipeType;
import com.belvatix.machine.FluidGeneratorKind;
import com.belvatix.registry.ModItems;
import com.belvatix.registry.PowerRegistry;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.ItemLike;

/** Guide chapter on power and logistics: fluid generators, transformers, drums,
 *  pipes, covers and the Depot. */
public final class PowerLogisticsChapter {
    /**
     * Returns a new Chapter on every call; nothing is cached, so each call re-reads the enum
     * fields and reruns all the formatting. Format slots are filled by position. A %d or %s added
     * to a page's text without a matching argument in the same place throws
     * MissingFormatArgumentException, extra arguments are ignored, and misordered ones put numbers
     * into the wrong sentences. %% prints a single percent sign. Some figures are derived inline:
     * the hi-amp page shows 4 * voltage as EU/t, which is its four high-side amps at that tier's
     * voltage.
     */
    public static GuideContent.Chapter chapter() {
        // The LV Gas Turbine supplier is the chapter's own icon, separate from the page icons, and
        // pages appear in List.of order. The first page's 22 arguments run as follows: three tier
        // voltages, a 16000 mB tank, then 2 mB per EU. Full steam output is therefore voltage * 2
        // mB/t, so a 32 EU/t tier would need 64. Next come 125 for the percent, four gas values
        // from gasTurbineEu, four semi-fluid fuel values, and six pollution figures, LV/MV/HV for
        // each generator. ModItems.ITEM_PIPE and the TAG_FILTER cover entry are passed as-is
        // because they already fit the icon Supplier parameter.
        return new GuideContent.Chapter("Power & Logistics", generator(FluidGeneratorKind.GAS_TURBINE,
                VoltageTier.LV),
                List.of(
                        page(
                                "Fluid generators",
                                ("Three generators that burn fluids, each giving up to 1 amp at its tier"
                                        + " (LV %d, MV %d, HV %d EU/t). They only burn what they need."
                                        + " Tank: %d mB.\n\nSteam Turbine (MV, HV): steam only, %d mB per EU. Full"
                                        + " output takes %d mB/t (MV) or %d mB/t (HV). Boilers next to it feed it"
                                        + " directly. No pollution.\n\nGas Turbine (LV to HV): gets %d%% of a"
                                        + " Combustion Generator's value. Hydrogen %d, refinery gas %d, wood gas %d,"
                                        + " natural gas %d EU per mB.\n\nSemi-Fluid Generator (LV to HV): thick"
                                        + " fuels. Oil %d, creosote %d, heavy fuel %d, biomass %d EU per mB.\n\n"
                                        + "Pollution per second: Gas Turbine %d / %d / %d, Semi-Fluid %d / %d / %d (LV / MV / HV).")
                                        .formatted(VoltageTier.LV.voltage, VoltageTier.MV.voltage, VoltageTier.HV.voltage,
                                                16000,
                                                2,
                                                VoltageTier.MV.voltage * 2,
                                                VoltageTier.HV.voltage * 2,
                                                125,
                                                gasTurbineEu(FluidKind.HYDROGEN), gasTurbineEu(FluidKind.REFINERY_GAS),
                                                gasTurbineEu(FluidKind.WOOD_GAS), gasTurbineEu(FluidKind.NATURAL_GAS),
                                                16, 12,
                                                60, 8,
                                                10, 20,
                                                40,
                                                40,
                                                80,
                                                160),
                        generator(FluidGeneratorKind.STEAM_TURBINE, VoltageTier.MV),
                        generator(FluidGeneratorKind.GAS_TURBINE, VoltageTier.LV),
                        generator(FluidGeneratorKind.SEMI_FLUID, VoltageTier.LV)),
                page(
                        "Geothermal and refined fuels",
                        ("Geothermal Generator (LV to HV): burns lava, %d EU per mB, with no pollution."
                                + " Pipe lava in or pump it from a lake.\n\nRefined fuels, blended in a"
                                + " Chemical Reactor, are worth far more in a Combustion Generator or engine"
                                + " than what goes into them:\nDiesel (%d EU per mB): 5 light fuel + 1 heavy fuel.\n"
                                + "Gasoline (%d): 4 naphtha + 1 toluene.\n"
                                + "High-Octane Gasoline (%d): gasoline with a quarter as much ethanol, at HV.")
                                .formatted(20,
                                        FluidKind.DIESEL.fuelValue, FluidKind.GASOLINE.fuelValue,
                                        FluidKind.HIGH_OCTANE_GASOLINE.fuelValue),
                        generator(FluidGeneratorKind.GEOTHERMAL, VoltageTier.LV),
                        generator(FluidGeneratorKind.GEOTHERMAL, VoltageTier.HV)),
                page(
                        "Hi-amp transformers",
                        ("Like a normal transformer, but for big lines: %d amps on the high side and %d on"
                                + " the low side (a normal one does 1 and %d).\n\nMV to QV. An MV one passes"
                                + " %d EU/t, an HV one %d, an EV one %d.\n\nThe front is the high side. It"
                                + " starts as step-down. Sneak-right-click with an empty hand to switch between"
                                + " step-up and step-down; right-click to see which it is.\n\nRecipe: the tier's"
                                + " normal transformer, ringed with 4 cables of the higher tier (corners) and"
                                + " 4 of the lower tier.")
                                .formatted(4, 16,
                                        4, 4 * VoltageTier.MV.voltage,
                                        4 * VoltageTier.HV.voltage, 4 * VoltageTier.EV.voltage),
                        () -> PowerRegistry.HI_AMP_TRANSFORMER_ITEMS.get(VoltageTier.MV).get(),
                        () -> PowerRegistry.HI_AMP_TRANSFORMER_ITEMS.get(VoltageTier.EV).get()),
                page(
                        "Power and Adjustable Transformers",
                        ("For the biggest lines: a Power Transformer carries %d amps on the high side and %d"
                                + " on the low side, MV to NV. An Adjustable Transformer does 1, 4 or %d high-side"
                                + " amps (%d, %d or %d low-side): a Screwdriver on it steps them.\n\nBoth switch"
                                + " between step-down and step-up like any transformer: sneak-right-click with an"
                                + " empty hand.\n\nRecipes: a Power Transformer is the tier's hi-amp one ringed"
                                + " with 4 cables of each side's tier; an Adjustable Transformer is a Power"
                                + " Transformer between 4 Redstone Comparators.")
                                .formatted(16, 64,
                                        16, 4, 16, 64),
                        () -> PowerRegistry.POWER_TRANSFORMER_ITEMS.get(VoltageTier.EV).get(),
                        () -> PowerRegistry.ADJUSTABLE_TRANSFORMER_ITEMS.get(VoltageTier.EV).get()),
                page(
                        "Drums",
                        ("Drums are simple metal tanks for any fluid, hot or cold. They keep their fluid when"
                                + " you break them, and they drain into whatever is below them.\n\n%s\n\nRecipe:"
                                + " a hammer on top, then 2 rows of plate, rod, plate of the metal.").formatted(drums()),
                        drum(DrumType.BRONZE), drum(DrumType.STEEL), drum(DrumType.STAINLESS_STEEL),
                        drum(DrumType.TUNGSTENSTEEL)),
                page(
                        "Fluid pipe tiers",
                        "%s\n\nA network moves as much as its slowest pipe. Recipe: 3 plates and a hammer make 2 pipes."
                                .formatted(pipes()),
                        pipe(PipeType.BRONZE), pipe(PipeType.STEEL), pipe(PipeType.STAINLESS_STEEL),
                        pipe(PipeType.TUNGSTENSTEEL)),
                page(
                        "Restrictive pipes and faster covers",
                        ("Item pipes send each item along the shortest route. A Restrictive Item Pipe counts as"
                                + " %d pipes, so items only take it when every other route is longer by more than"
                                + " that. Use it for overflow branches. Recipe: an item pipe with 4 iron plates"
                                + " round it.\n\nA Screwdriver on an item pipe switches how items put into that"
                                + " pipe are handed out: nearest first (the default), or round robin, shared in"
                                + " turn among every inventory the network reaches (the Techy Lens shows which)."
                                + "\n\nCovers of the tiers from MV to UV do the same job as their LV cover, four"
                                + " times as fast each tier up: Conveyor 16 / 64 / 256 items per second and on to"
                                + " 262,144 at UV, Pump 1000 / 4000 / 16000 mB per second and on to over 16 million"
                                + " at UV (LV / MV / HV ...); Fluid Regulators move batches four times the size each tier."
                                + " Each is made from the cover of the tier below.")
                                .formatted(100),
                        () -> PowerRegistry.RESTRICTIVE_ITEM_PIPE_ITEM.get(),
                        ModItems.ITEM_PIPE),
                page(
                        "Pipe sizes and what pipes carry",
                        "Every fluid pipe comes small, normal, large and huge: half, 1x, 2x and 4x the flow."
                                + " Sizes of one metal connect. Two pipes of a size craft into one of the next"
                                + " size, and one back into two.\n\nNot every pipe takes every fluid. Acids"
                                + " (sulfuric, hydrofluoric, chlorine) stay out of bronze and steel. Lava, hot"
                                + " coolant and superheated steam stay out of PVC and PTFE. Plasma only goes"
                                + " through tungstensteel. A network with a pipe that cannot take a fluid simply"
                                + " does not move it; nothing leaks.",
                        () -> PowerRegistry.SIZED_PIPES.get(PipeSize.HUGE.blockId(PipeType.STEEL)).get(),
                        pipe(PipeType.PVC)),
                page(
                        "Quadruple and Nonuple Fluid Pipes",
                        "A Quadruple Fluid Pipe is four separate pipes in one block, a Nonuple nine: each"
                                + " channel moves as much as a normal pipe of that metal, and channel 1 joins"
                                + " channel 1 of the next multi-pipe, channel 2 joins channel 2, and so on, so"
                                + " several fluids run side by side down one line of blocks.\n\nEach side of a"
                                + " multi-pipe opens onto one channel. A Screwdriver on a side steps through the"
                                + " channels, then closes it. A tank, machine or single pipe touching a side"
                                + " fills and drains through that channel only. New pipes open every side onto"
                                + " channel 1. Multi-pipes take only the fluids their metal carries safely."
                                + " Recipe: 4 (or 9) normal pipes, and back.",
                        () -> PowerRegistry.MULTI_PIPES.get(PipeType.STEEL.multiBlockId(4)).get(),
                        () -> PowerRegistry.MULTI_PIPES.get(PipeType.STEEL.multiBlockId(9)).get()),
                page(
                        "Pipe faces",
                        "A Wrench on an item or fluid pipe steps the face you aim at (an arm's end, or the"
                                + " side of the pipe's middle): open, closed, in only, out only, and open again. A closed"
                                + " face has no arm: nothing goes through it, not even to the next pipe. An in-only"
                                + " face takes from what it touches and never gives to it; an out-only face gives and"
                                + " never takes. Sneak with the Wrench to take a pipe out of a bundle, as before."
                                + " Wire Cutters on a cable cut the face you aim at (no arm, no power through it);"
                                + " cut it again to join it.",
                        () -> ModItems.PIPES.get(PipeType.STEEL).get(),
                        () -> ModItems.ITEM_PIPE.get()),
                page(
                        "Trash Can",
                        "A Trash Can destroys what goes into it: items and fluids from pipes, conveyors and"
                                + " pumps on any side, whatever you put in its slots (right-click it), and a"
                                + " filled bucket or cell poured into it. Sneak-use it with an item, or a fluid"
                                + " container, to set a filter: pipes may then void only that (anything else goes"
                                + " elsewhere); a Screwdriver turns it round, to void all but that. It counts"
                                + " what it has destroyed.",
                        () -> PowerRegistry.TRASH_CAN_ITEM.get()),
                page(
                        "Smart Item Filter",
                        "A Smart Item Filter Cover on a machine's side lets in only what the machine's recipes"
                                + " use, and only in whole recipe batches: if a recipe takes 3 of an item, it"
                                + " comes in 3, 6, 9... at a time, never a leftover the recipe cannot use. A"
                                + " pipe feeding a row of machines through them hands each whole batches, so the"
                                + " feed splits between them in recipe amounts.",
                        () -> ModItems.COVERS.get(CoverType.SMART_FILTER).get(),
                        () -> ModItems.COVERS.get(CoverType.RECIPE_FILTER).get()),
                page(
                        "Covers on pipes",
                        "Some covers go on a pipe's faces too: right-click the face with the cover (a Crowbar"
                                + " takes it off). A Shutter shuts the face (a Screwdriver opens and shuts it)."
                                + " Item and Tag Filters on an item pipe, and Fluid and Fluid Tag Filters on a"
                                + " fluid pipe, let only what they name through that face, in or out (a"
                                + " Screwdriver turns them round). A Conveyor on an item pipe, or a Pump on a"
                                + " fluid pipe, pulls from what the face touches into the pipe, at its tier's rate.",
                        () -> ModItems.COVERS.get(CoverType.SHUTTER).get(),
                        () -> ModItems.COVERS.get(CoverType.CONVEYOR).get()),
                page(
                        "Filters both ways",
                        "A Screwdriver turns an Item, Tag, Fluid or Fluid Tag Filter Cover round: instead of"
                                + " letting only what it names through, it lets everything but that through (and"
                                + " back again). The Fluid Tag Filter Cover takes a fluid's tag, as the Tag"
                                + " Filter Cover takes an item's: right-click it with a filled container, again"
                                + " for the fluid's next tag.",
                        () -> ModItems.COVERS.get(CoverType.FLUID_TAG_FILTER).get(),
                        () -> ModItems.COVERS.get(CoverType.ITEM_FILTER).get()),
                page(
                        "The Depot",
                        "The Depot is your storage in one searchable view, with no cables. Put a Depot Tag"
                                + " on any storage's face (a Crate, Bulk or Deep Storage, a tank, a chest of any"
                                + " mod) and it joins your channel; a Depot Desk shows every tagged storage it"
                                + " reaches, to search, take from and store into. Channels are yours, or your"
                                + " team's: nobody else's Desk sees your storage. A team's tag put on by someone"
                                + " who has since left the team sleeps until they return or a teammate uses it."
                                + "\n\nA Depot reaches only storage whose area is loaded now. Storage far away"
                                + " still shows what it held when it was last seen (dimmed), but nothing is taken"
                                + " from it or put in it until its area loads: a Chunk Loader at home keeps your"
                                + " storage there for trips to other worlds.",
                        () -> DepotRegistry.DESK_ITEM.get(),
                        () -> ModItems.COVERS.get(CoverType.HV_DEPOT_TAG).get()),
                page(
                        "Depot Tags",
                        ("A tag's tier sets how far a Desk reaches it and how many storages its channel"
                                + " counts: LV within %d blocks (%d storages), MV its whole world (%d), HV any"
                                + " world, the planets and the station too (%d), EV any world (%d). One tag a storage.\n\n"
                                + "Screwdriver: its channel (sneaking: back). Soft Mallet: its priority; what you"
                                + " store goes to the highest first (sneaking: down). Wrench: how full it may be"
                                + " filled from the Depot (sneaking: take all but its filter). A Wrench with an"
                                + " item in the other hand sets its filter: that item, then exactly that item,"
                                + " then none. A Crowbar takes it off. Sneak-use with an empty hand opens all of"
                                + " it in one screen.")
                                .formatted(64, DepotTier.LV.links, DepotTier.MV.links,
                                        DepotTier.HV.links, DepotTier.EV.links),
                        () -> ModItems.COVERS.get(CoverType.DEPOT_TAG).get(),
                        () -> ModItems.COVERS.get(CoverType.EV_DEPOT_TAG).get()),
                page(
                        "The Depot Desk",
                        ("An LV block that needs power only while open: %d EU/t, and 1 more for every %d"
                                + " storages it reaches. Search by name, # a tag or @ a mod; sort by count, name"
                                + " or what changed last; the third button shows the fluids in tagged tanks."
                                + "\n\nClick an entry for a stack on the cursor (right-click: half, middle-click:"
                                + " one, shift-click: into your inventory). Click the grid with an item to store"
                                + " it (right-click: one), or shift-click it from your inventory. The line under"
                                + " the grid is its channel: click for the next, right-click for the one before,"
                                + " shift by ten. Ctrl-click it to forget storage whose area has not been loaded"
                                + " for three in-game days.")
                                .formatted(1, 8),
                        () -> DepotRegistry.DESK_ITEM.get()),
                page(
                        "Drafting Desk and Depot Satchel",
                        ("The Drafting Desk (MV) is a Depot Desk with a crafting grid that fills from the"
                                + " Depot: the Index's and JEI's \"+\" fill it straight from your storage, and"
                                + " crafting refills the grid from the Depot while it can. Like the Desk it draws"
                                + " %d EU/t, and 1 more for every %d storages, only while open."
                                + "\n\nThe Depot Satchel (LV, MV or HV) is the Desk in your hand: use it to open"
                                + " your channel wherever you are. It runs on its own charge at the same rate,"
                                + " only while open; charge it like any electric tool. The HV Satchel reaches your"
                                + " Depot from any world.")
                                .formatted(1, 8),
                        () -> DepotRegistry.DRAFTING_DESK_ITEM.get(),
                        () -> DepotRegistry.SATCHELS.get(DepotTier.HV).get()),
                page(
                        "Stock Keeper and bus tags",
                        "A Readout Cover gives one reading of a machine as a redstone signal: energy, items"
                                + " or fluid in or out, progress, maintenance problems or no power (on a multiblock's"
                                + " controller it reads the ports). A Screwdriver steps to the next reading, then"
                                + " the same inverted.\n\nIts Depot Stock reading is the Stock Keeper: use it with"
                                + " an item and it gives a full signal while your Depot channel holds fewer than its"
                                + " count of that item, to start a machine that restocks what runs low.\n\nA Depot"
                                + " Tag on an Output Bus or Output Hatch sends what the multiblock puts out there into"
                                + " the Depot. On a Draw Bus it stocks the multiblock's recipes from the whole Depot.",
                        () -> ModItems.COVERS.get(CoverType.READOUT).get(),
                        () -> PowerRegistry.DRAW_BUS.get().asItem()),
                page(
                        "Cover settings and pasting",
                        "Sneak-use a covered face with an empty hand to set its cover exactly in one screen:"
                                + " its mode, filter, rate and channel, whatever it has.\n\nA Data Stick copies a"
                                + " machine's settings and its covers': sneak-use one machine to copy, then use"
                                + " another of the same kind to paste them. Covers it lacks are fitted from your"
                                + " inventory.\n\nA Brim Cover refuses items and fluids coming in through its side"
                                + " once the machine is filled to its mark (90%; a Screwdriver steps 25, 50, 75,"
                                + " 90%), so one input cannot fill a shared machine to the brim. Nothing is thrown"
                                + " away. A receiving Wireless Redstone Cover gives the strongest sender's signal, or"
                                + " (a Redstone Torch steps it) a full signal while every sender is on, while none is,"
                                + " or while an odd number are.",
                        () -> ModItems.COVERS.get(CoverType.BRIM).get(),
                        () -> ModItems.DATA_STICK.get()),
                page(
                        "Draw Bus and many-tank ports",
                        "A Draw Bus is an Input Bus that holds nothing itself: its slots show the Crate,"
                                + " Bulk Storage or Deep Storage Chest in front of it, and a recipe takes straight"
                                + " from that storage.\n\nThe Four- and Nine-Tank Input Hatches take four or nine"
                                + " fluids, each in its own tank, and the Four- and Nine-Tank Output Hatches give a"
                                + " recipe's fluids out the same way, so a multiblock with many fluids needs one"
                                + " port, not several.\n\nAn Item Input Port's screen has a circuit button: with"
                                + " input separation on, the multiblock's recipes see that bus's items with its own"
                                + " Programmed Circuit number (unset, the controller's). A Screwdriver on its front"
                                + " lets pipes and hoppers fill only one stack of each item.",
                        () -> PowerRegistry.DRAW_BUS.get().asItem()),
                page(
                        "Item pipe sizes and covers",
                        ("Item pipes pass at most %d / %d / %d / %d items a second each (small / normal /"
                                + " large / huge). That is for tin; brass pipes pass %dx, electrum %dx, platinum"
                                + " %dx and osmium %dx. All item pipes connect, so a thin or slow branch limits"
                                + " only what goes down it.\n\nTag Filter Cover: only items with one tag pass its"
                                + " side. Right-click it with an item to use its tag (every ingot, every ore...);"
                                + " click again with the same item for its next tag.\n\nItem Voiding Cover:"
                                + " destroys what is in the machine's output slots. Fluid Voiding Cover: destroys"
                                + " the fluid it could drain from its side. Both twice a second, for good.")
                                .formatted(PipeSize.SMALL.itemsPerSecond, PipeSize.NORMAL.itemsPerSecond,
                                        PipeSize.LARGE.itemsPerSecond, PipeSize.HUGE.itemsPerSecond,
                                        ItemPipeMaterial.BRASS.factor, ItemPipeMaterial.ELECTRUM.factor,
                                        ItemPipeMaterial.PLATINUM.factor, ItemPipeMaterial.OSMIUM.factor),
                        () -> PowerRegistry.ITEM_PIPES.get(ItemPipeMaterial.OSMIUM.pipeId(PipeSize.HUGE)).get(),
                        ModItems.COVERS.get(CoverType.TAG_FILTER)))
        );
    }

    /**
     * Converts a gas's fuel value to the Gas Turbine's EU per mB: 125% of fuelValue, rounded down
     * by integer division. The percentage shown in the page text is a separate literal 125, so
     * changing only one of the two makes the printed percent disagree with the printed EU figures.
     */
    private static int gasTurbineEu(FluidKind gas) {
        // Multiplying before dividing keeps the fraction until the last step. A fuelValue of 13
        // gives 1625 / 100 = 16, where 13 / 100 * 125 would give 0. A fuelValue of 20 gives
        // exactly 25.
        return gas.fuelValue * 125 / 100;
    }

    /**
     * Lists every DrumType, in declaration order, as one "name: capacity mB" line. The result
     * fills the drums page's %s slot between its first paragraph and its recipe paragraph.
     */
    private static String drums() {
        StringBuilder text = new StringBuilder();
        for (DrumType drum : DrumType.values()) {
            // A newline goes before every entry but the first, so the text has no leading or
            // trailing line break. If the enum had no constants, the result would be an empty
            // string.
            if (!text.isEmpty()) {
                text.append("\n");
            }
            text.append("%s: %d mB".formatted(drum.displayName, drum.capacity));
        }
        return text.toString();
    }

    /**
     * Same pattern as drums(), applied to PipeType: one "name: N mB per tick" line per type, in
     * declaration order. The result opens the fluid pipe tiers page through its %s slot.
     */
    private static String pipes() {
        StringBuilder text = new StringBuilder();
        for (PipeType pipe : PipeType.values()) {
            // Separator placement matches drums(): a newline only between entries, never at either
            // end.
            if (!text.isEmpty()) {
                text.append("\n");
            }
            text.append("%s: %d mB per tick".formatted(pipe.displayName, pipe.mbPerTick));
        }
        return text.toString();
    }

    /**
     * Icon for one fluid generator. FLUID_GENERATOR_ITEMS is looked up by kind, then by tier, then
     * get() is called on the registered entry. Because the lookup sits inside the lambda, it runs
     * when the icon is asked for, not when the page is built, so chapter() itself reads no
     * generator entries.
     */
    private static Supplier<? extends ItemLike> generator(FluidGeneratorKind kind, VoltageTier tier) {
        return () -> PowerRegistry.FLUID_GENERATOR_ITEMS.get(kind).get(tier).get();
    }

    /**
     * Deferred icon for one drum, found by its DrumType key in DRUM_ITEMS when the supplier is
     * called.
     */
    private static Supplier<? extends ItemLike> drum(DrumType type) {
        return () -> PowerRegistry.DRUM_ITEMS.get(type).get();
    }

    /**
     * Deferred icon for one fluid pipe type from ModItems.PIPES. The "Pipe faces" page writes the
     * same lookup inline for steel.
     */
    private static Supplier<? extends ItemLike> pipe(PipeType type) {
        return () -> ModItems.PIPES.get(type).get();
    }

    @SafeVarargs
    private static GuideContent.TextPage page(String title, String text, Supplier<? extends ItemLike>... icons) {
        // The parameters take the text before the icons, but TextPage receives title, icon list,
        // then text. List.of copies the array into an unmodifiable list in argument order, so icon
        // order on a page is the order the icons were passed. Zero icons give an empty list, and a
        // null icon makes List.of throw NullPointerException.
        return new GuideContent.TextPage(title, List.of(icons), text);
    }

    /**
     * Private constructor: the class has only static members and is never instantiated.
     */
    private PowerLogisticsChapter() {}
}
