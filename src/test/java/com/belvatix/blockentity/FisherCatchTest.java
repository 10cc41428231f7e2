/*
 * Fills a 3 × 3 pool of water one level below an LV fisher, powers the fisher from a creative
 * source to its east, ticks 400 times, and checks its block data for one of the four fish ids.
 */
package com.belvatix.blockentity;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** A powered LV fisher over a 3 x 3 pool catches fish from the game's fishing loot table. */
class FisherCatchTest {
    @Test
    void fisherOverWaterCatchesFish() {
        List<String> lines = new ArrayList<>();
        // The pool spans x 4039 to 4041 and z −1 to 1 at y 63, centred under the fisher.
        for (int x = 4039; x <= 4041; x++)
            for (int z = -1; z <= 1; z++) lines.add("setblock " + x + " 63 " + z + " minecraft:water");
        lines.add("setblock 4040 64 0 belvatix:lv_fisher");
        lines.add("setblock 4041 64 0 belvatix:creative_energy_source");
        lines.add("tick step 400");
        lines.add("data get block 4040 64 0");
        String out = run(lines.toArray(String[]::new));
        // (?s) lets .* run across newlines in the multi-line output.
        assertTrue(out.matches("(?s).*id:\"minecraft:(cod|salmon|tropical_fish|pufferfish)\".*"), out);
    }
}
