/*
 * Fills a fermentation barrel with water and tree bark, then checks it just before and just after
 * five minutes of ticks.
 */
package com.belvatix.food;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.Built;

import org.junit.jupiter.api.Test;

/** A fermentation barrel of water steeps its tree bark into tannin in five minutes. */
class FermentationBarrelTest {
    @Test
    void waterAndBarkSteepIntoTannin() {
        Built.keepingInventory(() -> {
            String out = run("setblock 1610 64 0 belvatix:fermentation_barrel", "give minecraft:water_bucket", "use 1610 64 0 up",
                    "give belvatix:tree_bark 1", "use 1610 64 0 up", "tick step 5990", "data get block 1610 64 0");
            // Still water just before the mark shows the barrel does not finish early.
            assertTrue(out.contains("fluid:\"minecraft:water\",amount:1000"), out);
            // Ten more ticks reach 6000, when the water must have become 1000 mB of tannin.
            out = run("tick step 10", "data get block 1610 64 0");
            assertTrue(out.contains("fluid:\"belvatix:tannin\",amount:1000"), out);
        });
    }
}
