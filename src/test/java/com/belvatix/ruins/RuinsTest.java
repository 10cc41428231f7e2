package com.belvatix.ruins;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The console's `place structure` builds a ferrant outpost; a deep sample over a bedrock vein names it. */
class RuinsTest {
    @Test
    void outpostIsBuilt() {
        String out = run("place structure belvatix:ferrant_outpost 1504 64 112");
        assertTrue(out.contains("Placed structure belvatix:ferrant_outpost"), out);
    }

    @Test
    void deepSampleNamesTheBedrockVeinBelow() {
        // Chunk (93, 20) lies in the field of the chalcopyrite bedrock vein centred on chunk (92, 20).
        String out = run("setblock 1500 63 320 minecraft:stone", "setblock 1500 64 320 belvatix:deep_sample", "give minecraft:air",
                "use 1500 64 320 up");
        assertTrue(out.contains("[overlay] Deep sample: Copper Vein"), out);
    }
}
