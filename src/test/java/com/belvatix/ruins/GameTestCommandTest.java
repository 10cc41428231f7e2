package com.belvatix.ruins;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The game's test command runs a registered test function: the bedrock drill is built and brings up its vein. */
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
}
