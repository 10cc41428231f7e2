/*
 * Breaks each mod leaf block two hundred times through console lines, keeping only the Drops
 * lines, then breaks it once more with shears and once with pruning loppers. A second test turns
 * on tree felling with a crouched use of a bronze axe and breaks a rubber tree's base log.
 */
package com.belvatix.nature;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.KeptPockets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The mod's trees as the game's: leaves give saplings by chance, themselves only to shears, a sapling to loppers; axes fell. */
@ExtendWith(KeptPockets.class)
class TreeDropsTest {
    @Test
    void leavesGiveSaplingsByChanceAndToLoppers() {
        for (String tree : new String[] {"rubber", "sugarwood"}) {
            StringBuilder drops = new StringBuilder();
            // Two hundred breaks in the same spot give the sapling chance many tries. Keeping only
            // the Drops lines means the no-leaves check sees just what fell.
            for (int i = 0; i < 200; i++)
                run("setblock 20200 64 0 belvatix:" + tree + "_leaves", "break 20200 64 0").lines()
                        .filter(line -> line.startsWith("Drops:")).forEach(drops::append);
            assertTrue(drops.toString().contains("belvatix:" + tree + "_sapling"), tree + ": no sapling in 200 leaves");
            assertTrue(!drops.toString().contains("_leaves"), drops.toString());
            String sheared = run("give minecraft:shears", "setblock 20201 64 0 belvatix:" + tree + "_leaves", "break 20201 64 0");
            assertTrue(sheared.contains("Drops: 1 belvatix:" + tree + "_leaves"), sheared);
            // The hand is emptied with give minecraft:air after the loppers break, so the next
            // tree's plain breaks start without a tool.
            String lopped = run("give belvatix:pruning_loppers", "setblock 20202 64 0 belvatix:" + tree + "_leaves", "break 20202 64 0",
                    "give minecraft:air");
            assertTrue(lopped.contains("belvatix:" + tree + "_sapling"), lopped);
        }
    }

    @Test
    void bronzeAxeFellsATree() {
        run("setblock 20210 63 0 minecraft:dirt", "place feature belvatix:rubber_tree 20210 64 0", "give belvatix:bronze_axe");
        assertTrue(run("use sneak").contains("Tree felling on"));
        String out = run("break 20210 64 0");
        // Splitting on the log id with limit -1 gives one more piece than there are matches.
        // Subtracting two leaves matches minus one, so logs > 1 needs the id at least three times.
        int logs = out.split("belvatix:rubber_log", -1).length - 2;
        assertTrue(logs > 1, out);
    }
}
