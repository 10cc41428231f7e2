/*
 * Builds one guide chapter of text pages, each a title, a body string and a row of icon suppliers,
 * and returns it from the static chapter(). Numbers in several bodies are filled in with
 * String.formatted. Some come from literals typed here and some are read from game classes
 * (CreativeBlockEntity.AMPS, AreaMining.SURCHARGE) at the moment chapter() runs. The private page
 * helper only wraps its arguments into a GuideContent.TextPage, and pages reach the chapter in the
 * order they are appended.
 */
package com.belvatix.client.qol;

import com.belvatix.client.guide.GuideContent;
import com.belvatix.qol.AreaMining;
import com.belvatix.qol.CreativeBlockEntity;
import com.belvatix.qol.QolBlocks;
import com.belvatix.registry.MachineMultiblocks;
import com.belvatix.registry.ModItems;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

/** The client-side codex chapter for the handy kit: stores, creative blocks, tools, crops and workbenches. */
public final class QolCodex {

    /**
     * Assembles a fresh list on every call, so each caller gets its own pages and nothing is
     * cached between calls. A body with more format specifiers than arguments throws
     * MissingFormatArgumentException here, when the chapter is built, while surplus arguments are
     * silently ignored, so placeholders and argument lists must be edited together.
     */
    public static GuideContent.Chapter chapter() {
        List<GuideContent.Page> pages = new ArrayList<>();

        // The three numbers are literals rather than values read from the store classes, so they
        // only match the stores if kept in step by hand. %,d prints the grouping separator of the
        // default locale: 8000 comes out as 8,000 in English.
        pages.add(page("Storage settings",
                ("Super and Quantum Chests and Tanks have three settings, kept when the block is saved "
                        + "and copied with a Data Stick like a machine's (sneak-use to copy, use to paste)."
                        + "\n\nLock: sneak with an empty hand. The store keeps what it holds as its kind "
                        + "even when it empties, and takes nothing else."
                        + "\n\nVoid on overflow: use a screwdriver. When full it keeps taking its own kind "
                        + "and destroys the extra, so a line never backs up."
                        + "\n\nAuto-output: sneak-use a screwdriver on a face. Every %d ticks it pushes up "
                        + "to %d items (or %,d mB) out of that face; do it again on the same face to stop.").formatted(
                        8,
                        64,
                        8000),
                ModItems.SUPER_CHEST, ModItems.QUANTUM_CHEST,
                ModItems.SUPER_TANK, ModItems.QUANTUM_TANK));

        // The amp list is read from CreativeBlockEntity.AMPS each time the chapter is built.
        // Arrays.toString gives the form [1, 4] for an array {1, 4}, and the regex strips both
        // square brackets, leaving 1, 4 to drop into the sentence.
        pages.add(page("Creative blocks",
                ("For testing builds, in creative or as an operator. They are never crafted and cannot "
                        + "be broken in survival."
                        + "\n\nCreative Energy Source: sends EU into cables and machines beside it. Use it "
                        + "to step the voltage from ULV to CV; sneak-use for the amps (%s)."
                        + "\n\nCreative Tank: use it with a bucket or cell to set its fluid. It gives any "
                        + "amount to pipes and pushes into anything beside it."
                        + "\n\nCreative Chest: use it with an item to set it. The same, for items. Sneak-use "
                        + "either with an empty hand to clear it.").formatted(
                        Arrays.toString(CreativeBlockEntity.AMPS).replaceAll("[\\[\\]]", "")),
                QolBlocks.CREATIVE_ENERGY_SOURCE_ITEM,
                QolBlocks.CREATIVE_TANK_ITEM,
                QolBlocks.CREATIVE_CHEST_ITEM));

        // The tick count and the EU cost are literals here, not taken from the scanner item.
        pages.add(page("Diagnostic Scanner",
                ("An MV Portable Scanner for finding out why something is not working. Use it on a block "
                        + "and it watches for %d ticks, then reports (%,d EU a report)."
                        + "\n\nIt shows all the Portable Scanner does, then the stored EU tick by tick with "
                        + "the change each tick (what came in less what went out), the recipe state and "
                        + "progress, maintenance problems of a multiblock, the covers on each face, a store's "
                        + "settings, and a summary of the block's saved data, key by key."
                        + "\n\nIt only reads: nothing about the block changes. Sneak-use the air to switch "
                        + "between its screen and chat.").formatted(
                        20, 1000),
                QolBlocks.DIAGNOSTIC_SCANNER));

        // %% is an escaped percent sign. Index 1 of AreaMining.SURCHARGE is used for the 3 x 3
        // case and index 2 for the 5 x 5 case, as the text pairs them. Each value is multiplied by
        // 100.0 and rounded, so 0.25 becomes 25 and prints as 25%. The array needs at least three
        // entries, or building the chapter fails with an index error.
        pages.add(page("Drill area mode",
                ("Electric drills and jackhammers can break a square: 1 x 1, 3 x 3 or 5 x 5 across the way you "
                        + "look. Sneak and scroll with one in hand to change it (or set a key for Drill Area Mode "
                        + "under Controls); the tool remembers it."
                        + "\n\nEvery extra block costs the tool's EU for a block, plus %d%% more in 3 x 3 and "
                        + "%d%% more in 5 x 5. Only blocks the tool can mine go, and each one is broken as you "
                        + "would by hand, so claims and spawn protection are respected. Sneak to break just one block."
                        + "\n\nWhen the Seam Breaker's key is held it decides the shape instead, and a jackhammer "
                        + "set wider than 1 x 1 breaks its square instead of its strip.").formatted(
                        Math.round(AreaMining.SURCHARGE[1] * 100.0), Math.round(AreaMining.SURCHARGE[2] * 100.0)),
                ModItems.LV_DRILL, ModItems.HV_DRILL));

        // Four placeholders take four literals in order: EU/t, ticks a copy, Codex sheets, then
        // book sheets. Paper and ink sac are vanilla items, so they are wrapped in lambdas to fit
        // the Supplier icon type the page helper expects.
        pages.add(page("Printer",
                ("An LV machine that copies. Put the thing to copy in (it stays), paper or a blank, and "
                        + "ink: an ink sac or black dye, one a copy. It works %d EU/t for %d ticks a copy."
                        + "\n\nFerrant Codex: %d sheets of paper. Filled map: one sheet, and the copy shows "
                        + "the same map. Written book: %d sheets; an original or a copy can be copied, a "
                        + "copy of a copy cannot."
                        + "\n\nDestination Card: onto a blank card. Data Stick: its machine and storage "
                        + "settings onto a blank stick. Research never copies; a stick is only a blank with "
                        + "nothing on it."
                        + "\n\nUse it with things to load it, empty-handed to take the copies out, and sneak "
                        + "empty-handed to take the template back. Pipes can feed paper and ink and take the "
                        + "copies.").formatted(16, 100,
                                3, 3),
                QolBlocks.PRINTER_ITEM, () -> Items.PAPER,
                () -> Items.INK_SAC));

        // The arguments fill, in order, the rack capacity, the open-sky speed-up for everything
        // and the one for clay. The minute and four-minute times are written straight into the
        // text, not formatted.
        pages.add(page("Drying Rack",
                ("No fuel, just air. Use it with something to hang it up (up to %d at once), empty-handed to "
                        + "take the first finished thing down, sneak-use to see how far each has come."
                        + "\n\nRabbit hide cures to leather in a minute, rotten flesh in two. Kelp dries, "
                        + "flax dries to Linen Fibre, coffee cherries to Coffee Beans."
                        + "\n\nWet clay bakes hard with no furnace: unfired bricks, jugs and molds, in four "
                        + "minutes. Under open sky by day everything dries %d times as fast and clay %d "
                        + "times; rain stops it.").formatted(
                        4, 2,
                        3),
                QolBlocks.DRYING_RACK_ITEM));

        // With no placeholders, the body is passed as a plain string without formatted(), so a %
        // added here prints as is rather than throwing.
        pages.add(page("Loupe, gauges and clipboard",
                "Loupe: use it on an ore, a sample or rock, or use it in the air holding something in the "
                        + "other hand. It names the material and its formula, and lists every vein it is "
                        + "found in, with the world and the heights."
                        + "\n\nThermometer and Tank Gauge: hang one on the side of a boiler, crucible or "
                        + "tank. Use it to read the dial. A comparator behind it gives the reading, 0 to "
                        + "15, refreshed every second."
                        + "\n\nClipboard: hang it on a wall and clip a book and quill to it for notes "
                        + "beside a machine. Use it empty-handed to read the first page; look at it to "
                        + "see the first line.",
                QolBlocks.LOUPE, QolBlocks.THERMOMETER_ITEM,
                QolBlocks.TANK_GAUGE_ITEM, QolBlocks.CLIPBOARD_ITEM));

        // Six icon suppliers are passed, the most of any page in this chapter.
        pages.add(page("Fibre, coffee and dairy",
                "Tall grass sometimes drops cotton, flax or hemp seeds, and jungle grass coffee cherries. "
                        + "All four grow on Crop Sticks and breed and improve like the other crops."
                        + "\n\nCotton spins into string, flax dries into Linen Fibre and hemp twists into "
                        + "Rope, for leads and scaffolding."
                        + "\n\nCoffee cherries dry on a rack or roast in a smoker into Coffee Beans; brew "
                        + "them with water in a bottle for Coffee."
                        + "\n\nMilk churns into Butter in a Centrifuge and sets into Cheese with salt and "
                        + "vinegar in a Mixer. Cocoa, sugar and milk make Chocolate. Butter and cheese go "
                        + "on toast, and cheese on a pizza.",
                QolBlocks.COTTON, QolBlocks.FLAX, QolBlocks.HEMP,
                QolBlocks.COFFEE, QolBlocks.CHEESE, QolBlocks.CHOCOLATE_BAR));

        // The icon list mixes a QolBlocks supplier with one from MachineMultiblocks; both only
        // need to yield an ItemLike.
        pages.add(page("Weeds",
                ("A weed that is left to grow spreads to the Crop Sticks beside it, now and then: bare "
                        + "sticks at once, a crop only when it loses against its Resistance, so a well-bred "
                        + "crop holds out far longer."
                        + "\n\nHarvest a ripe weed to clear it, or use a Weed Killer Spray on the sticks: "
                        + "it clears every weed in the 3 x 3 round them, %d uses a spray.").formatted(
                        32),
                QolBlocks.WEED_KILLER, MachineMultiblocks.CROP_STICKS_ITEM));

        // Arguments map in order to blocks a can, the fill limit, the fill radius and the setting
        // delay in ticks. A fill of 32 blocks within 3 is what the sentence states, so a change to
        // the sprayer means changing those literals here too.
        pages.add(page("Construction foam",
                ("The Foam Sprayer takes Foam Cans (a tin can, two calcite dust and a slime ball, or in a "
                        + "Mixer with water), %d blocks of foam each: sneak-use it in the air to load one, "
                        + "or it loads one itself when empty."
                        + "\n\nUse it on a block to spray foam on that face. Sneak-use on a block to "
                        + "switch between one block and filling the space: all the air joined to that "
                        + "spot, up to %d blocks within %d of it. Every block is placed as you would place "
                        + "it, so claims and spawn protection are respected."
                        + "\n\nWet foam sets after %d ticks into Hardened Foam, a good wall. Place Steel "
                        + "Mesh first and spray into it, and it sets into Reinforced Concrete, as "
                        + "blast-proof as obsidian.").formatted(
                        64,
                        32, 3,
                        100),
                QolBlocks.FOAM_SPRAYER, QolBlocks.FOAM_CAN,
                QolBlocks.STEEL_MESH_ITEM, QolBlocks.REINFORCED_CONCRETE_ITEM));

        // Both placeholders take 9: one is the tool-row slot count and the other the length of the
        // recent-recipes memory, so they change independently even though they match.
        pages.add(page("Crafting Station",
                ("A crafting table that keeps what is on it. The grid stays when you walk away, and a row "
                        + "of %d slots below holds your tools and stock."
                        + "\n\nAfter each craft it refills the grid: from its tool row first, then from "
                        + "any chest, crate or other inventory beside it. Shift-click the result to craft "
                        + "until something runs out."
                        + "\n\nIt remembers the last %d things it made, shown in the tinted row. Click one "
                        + "to lay that recipe out again, from the tool row, the inventories beside it, then "
                        + "your own.").formatted(9, 9),
                QolBlocks.CRAFTING_STATION_ITEM));

        // The chapter's own icon reuses the Super Chest supplier that also heads the storage page.
        return new GuideContent.Chapter(
                "Handy Kit", ModItems.SUPER_CHEST, pages);
    }

    @SafeVarargs
    private static GuideContent.TextPage page(String title, String text, Supplier<? extends ItemLike>... icons) {
        return new GuideContent.TextPage(title, List.of(icons), text);
    }

    /**
     * Holds only static members; the private constructor keeps the class from being instantiated.
     */
    private QolCodex() {}
}
