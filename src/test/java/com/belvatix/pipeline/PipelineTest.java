/*
 * A helper lays an inlet, two pipeline segments, an east-facing outlet and a steel crate in a row
 * along x at a chosen z. One test loads 16 cobblestone into the inlet and expects all 16 in the
 * crate after 40 ticks. The other removes the middle segment first and expects all 16 to stay in
 * the inlet.
 */
package com.belvatix.pipeline;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Items put in an item pipeline inlet travel its segments to the outlet, which delivers them to the crate it faces. */
class PipelineTest {
    /**
     * Each test passes its own z (0 and 4), so the two lines never touch each other.
     */
    private static String line(int z) {
        return run("setblock 430 64 " + z + " belvatix:item_pipeline_inlet", "setblock 431 64 " + z + " belvatix:item_pipeline",
                "setblock 432 64 " + z + " belvatix:item_pipeline", "setblock 433 64 " + z + " belvatix:item_pipeline_outlet[facing=east]",
                "setblock 434 64 " + z + " belvatix:steel_crate");
    }

    @Test
    void itemsReachTheCrateAtTheFarEnd() {
        line(0);
        String out = run("item replace block 430 64 0 container.0 with minecraft:cobblestone 16", "tick step 40",
                "data get block 434 64 0");
        assertTrue(out.contains("{id:\"minecraft:cobblestone\",count:16}"), out);
    }

    @Test
    void aBrokenSegmentStopsTheLine() {
        line(4);
        // The middle segment is replaced with air before any items go in, so the line is broken
        // from the start.
        String out = run("setblock 432 64 4 minecraft:air", "item replace block 430 64 4 container.0 with minecraft:cobblestone 16",
                "tick step 40", "data get block 430 64 4");
        assertTrue(out.contains("{id:\"minecraft:cobblestone\",count:16}"), out);
    }
}
