package com.belvatix.ruins;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The game's test command runs a registered test function: the bedrock drill is built and brings up its vein; the
 * structures find their biomes through the host's biome tags, and the ruins keep clear of the host's villages set.
 */
class GameTestCommandTest {
    @AfterEach
    void backHome() {
        run("tp 0.5 64 0.5");
    }

    @Test
    void bedrockDrillTestPasses() {
        String out = run("tp 3700 64 0", "test run belvatix:bedrock_drill_brings_up_the_vein");
        assertTrue(out.contains("Test belvatix:bedrock_drill_brings_up_the_vein passed") && out.contains("1 of 1 tests passed"), out);
    }

    @Test
    void structureTestsPassOnTheHostsBiomesAndVillages() {
        String out = run("tp 6500 64 0", "test run belvatix:ferrant_structures_are_registered",
                "test run belvatix:ruins_give_way_to_rarer_ruins_nearby");
        assertTrue(out.contains("Test belvatix:ferrant_structures_are_registered passed")
                && out.contains("Test belvatix:ruins_give_way_to_rarer_ruins_nearby passed"), out);
    }
}
