/*
 * Each test drives a block through commands and asserts on the command output or on the player's
 * inventory counts. Kelp is placed on a drying rack for 600 ticks and then taken by hand. A bucket
 * fills a sluice box, and a tank gauge fixed to it reports the level and a comparator signal.
 * Eight steel plates in a crafting station's grid yield an LV hull through the result slot. A
 * written book is clipped to a clipboard and read back.
 */
package com.belvatix.qol;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.component.WritableBookContent;
import org.junit.jupiter.api.Test;

/**
 * Workshop helpers: kelp dries on a drying rack and is taken down by hand; a tank gauge reads the tank behind it; a
 * crafting station's menu shows and crafts the recipe laid in its grid; a clipboard reads out the book clipped to it.
 */
class QolTest {
    @Test
    void kelpDriesAndIsTakenDown() {
        // Using the rack with kelp in hand hangs it; the 600 ticks must be long enough for it to
        // dry.
        String out = run("setblock 450 64 0 belvatix:drying_rack", "give minecraft:kelp", "use 450 64 0 up",
                "tick step 600", "data get block 450 64 0");
        assertTrue(out.contains("{id:\"minecraft:dried_kelp\"}"), out);
        int before = TestHost.count("minecraft:dried_kelp");
        // The empty hand (given air) makes the use take the kelp down; comparing before and after
        // shows exactly one dried kelp reached the player.
        out = run("give minecraft:air", "use 450 64 0 up");
        assertEquals(before + 1, TestHost.count("minecraft:dried_kelp"), out);
    }

    @Test
    void tankGaugeReadsTheSluiceTankBehindIt() {
        // A bucket fills a quarter of the sluice's 4000 mB tank.
        String out = run("setblock 490 64 0 belvatix:sluice_box", "give minecraft:water_bucket", "use 490 64 0 up",
                "give belvatix:tank_gauge", "use 490 64 0 east sneak", "give minecraft:air", "use 491 64 0 up");
        // One 1000 mB bucket in the 4000 mB tank must read as a quarter full.
        assertTrue(out.contains("[overlay] Tank: 1,000 / 4,000 mB"), out);
        BlockPos gauge = new BlockPos(491, 64, 0);
        // With that quarter-full tank, the gauge's analog output read from the east must be 3.
        assertEquals(3, TestHost.level().getBlockState(gauge).getAnalogOutputSignal(TestHost.level(), gauge, Direction.EAST), out);
    }

    @Test
    void craftingStationCraftsTheHullInItsGrid() {
        java.util.List<String> lines = new java.util.ArrayList<>(java.util.List.of("setblock 452 64 0 belvatix:crafting_station"));
        for (int slot = 0; slot < 9; slot++) {
            // Skipping slot 4, the centre of the 3x3 grid, puts eight plates in a ring around an
            // empty middle.
            if (slot != 4) lines.add("item replace block 452 64 0 container." + slot + " with belvatix:steel_plate");
        }
        lines.add("use 452 64 0 up");
        String out = run(lines.toArray(String[]::new));
        assertTrue(TestHost.player().containerMenu instanceof CraftingStationMenu, out);
        assertEquals("belvatix:lv_hull", BuiltInRegistries.ITEM.getKey(
                TestHost.player().containerMenu.getSlot(CraftingStationMenu.RESULT).getItem().getItem()).toString(), out);
        int before = TestHost.count("belvatix:lv_hull");
        // A quick move on the result slot crafts the hull straight into the inventory, so the
        // count must rise by one.
        TestHost.player().containerMenu.clicked(CraftingStationMenu.RESULT, 0, ContainerInput.QUICK_MOVE, TestHost.player());
        // Closing the menu keeps it from staying open on the shared player into other tests.
        TestHost.player().closeContainer();
        assertEquals(before + 1, TestHost.count("belvatix:lv_hull"), out);
    }

    @Test
    void clipboardReadsTheClippedBook() {
        String out = run("setblock 493 64 4 belvatix:clipboard", "give minecraft:writable_book");
        // What the player wrote in the book and quill.
        TestHost.player().getMainHandItem().set(DataComponents.WRITABLE_BOOK_CONTENT,
                new WritableBookContent(java.util.List.of(Filterable.passThrough("Feed the boiler at dawn"))));
        // The first use clips the held book, air empties the hand, and the second use reads the
        // book out. The += keeps the earlier output in the failure message.
        out += run("use 493 64 4 up", "give minecraft:air", "use 493 64 4 up");
        assertTrue(out.contains("[chat] Feed the boiler at dawn"), out);
    }
}
