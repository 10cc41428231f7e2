/*
 * Each test places a block, breaks it with the `break` command and checks what falls, either from
 * the "Drops:" line that the break prints or from the item entities left in the world. Where the
 * drops are random, a test checks a range or repeats the break many times at the same spot and
 * checks the results together.
 */
package com.belvatix.block;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.KeptPockets;
import com.belvatix.TestHost;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** What a broken block drops is its loot table: itself, a crate with its items, a pile's fuel, or nothing without a table. */
@ExtendWith(KeptPockets.class)
class BlockDropsTest {
    /** The "Drops:" line a break prints. */
    static String drops(String out) {
        // The group runs to the end of the line, because `.` does not match a newline.
        Matcher m = Pattern.compile("Drops: (.*)").matcher(out);
        // If there is no drops line, the test fails with the whole output as the message.
        assertTrue(m.find(), out);
        return m.group(1);
    }

    /** How many of the item the drops line names, 0 if none. */
    static int dropped(String out, String item) {
        // The item id is quoted so that its colon and underscores match literally. The id must be
        // followed by a comma or the end of the line, so a longer id that begins the same way does
        // not count. For example, "2 minecraft:charcoal, 1 x" gives 2.
        Matcher m = Pattern.compile("(\\d+) " + Pattern.quote(item) + "(,|$)").matcher(drops(out));
        // Only the first mention is counted.
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    @Test
    void brokenWithTheRightToolTheyDropThemselves() {
        run("give minecraft:iron_pickaxe");
        assertEquals("1 belvatix:lv_macerator", drops(run("setblock 20100 64 0 belvatix:lv_macerator", "break 20100 64 0")));
        assertEquals("1 belvatix:tin_cable", drops(run("setblock 20101 64 0 belvatix:tin_cable", "break 20101 64 0")));
        run("give belvatix:bronze_axe");
        assertEquals("1 belvatix:rubber_log", drops(run("setblock 20102 64 0 belvatix:rubber_log", "break 20102 64 0")));
        String out = run("setblock 20103 64 0 belvatix:wooden_crate",
                "item replace block 20103 64 0 container.0 with minecraft:cobblestone 5", "break 20103 64 0");
        assertEquals("1 belvatix:wooden_crate", drops(out));
        // The dropped crate is the item entity within one block of the spot whose stack carries a
        // container component.
        ItemStack crate = TestHost.level().getEntitiesOfClass(ItemEntity.class, new AABB(new BlockPos(20103, 64, 0)).inflate(1)).stream()
                .map(ItemEntity::getItem).filter(stack -> stack.has(DataComponents.CONTAINER)).findFirst().orElseThrow();
        // The crate's stored first stack keeps the five cobblestone.
        assertEquals(5, crate.get(DataComponents.CONTAINER).items().getFirst().getCount(), out);
    }

    @Test
    void brittlePilesBreakIntoTheirFuel() {
        int charcoal = dropped(run("setblock 20110 64 0 belvatix:brittle_charcoal", "break 20110 64 0"), "minecraft:charcoal");
        // Charcoal piles drop 1 to 3 charcoal.
        assertTrue(charcoal >= 1 && charcoal <= 3, "charcoal " + charcoal);
        int coke = dropped(run("setblock 20111 64 0 belvatix:brittle_coke", "break 20111 64 0"), "belvatix:coal_coke");
        // Coke piles drop 5 to 8 coke.
        assertTrue(coke >= 5 && coke <= 8, "coal coke " + coke);
    }

    @Test
    void aBlockWithNoTableDropsNothing() {
        // A spawner has no loot table here, so the line reads "none".
        assertEquals("none", drops(run("give minecraft:iron_pickaxe", "setblock 20120 64 0 minecraft:spawner", "break 20120 64 0")));
    }

    @Test
    void smallOresDropNoneToTwoOfTheirCrushedOreOrGems() {
        run("give minecraft:iron_pickaxe");
        // This set collects every distinct tin count seen. Comparing it to {0, 1, 2} needs all
        // three counts to appear within 40 breaks, and no other count.
        Set<Integer> tin = new HashSet<>();
        // Copper and diamonds only need to drop once across the 40 breaks.
        int copper = 0, diamonds = 0;
        for (int i = 0; i < 40; i++) {
            // Each setblock replaces the block broken on the previous pass, so the same spots are
            // reused.
            tin.add(dropped(run("setblock 70000 64 0 belvatix:small_tin_ore", "break 70000 64 0"), "belvatix:crushed_tin_ore"));
            copper += dropped(run("setblock 70001 64 0 belvatix:small_copper_ore", "break 70001 64 0"), "belvatix:crushed_copper_ore");
            diamonds += dropped(run("setblock 70002 64 0 belvatix:small_deepslate_diamond_ore", "break 70002 64 0"), "minecraft:diamond");
        }
        assertEquals(Set.of(0, 1, 2), tin);
        assertTrue(copper > 0 && diamonds > 0, copper + " crushed copper ore, " + diamonds + " diamonds");
    }

    @Test
    void cutGrassTurnsUpBrewgrainSeeds() {
        // Seeds from all 100 cuts are summed.
        int seeds = 0;
        for (int i = 0; i < 100; i++)
            seeds += dropped(run("setblock 70010 64 0 minecraft:short_grass", "break 70010 64 0"), "belvatix:brewgrain_seeds");
        // A hundred cuts all giving none is a chance of about 1 in 600000.
        assertTrue(seeds > 0, "no brewgrain seeds from 100 grass");
    }
}
