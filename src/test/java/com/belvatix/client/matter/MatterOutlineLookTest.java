package com.belvatix.client.matter;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The matter manipulator outlines the area from its first corner to the block the player looks at. */
class MatterOutlineLookTest {
    @AfterEach
    void reset() {
        run("look none", "setblock 9090 64 0 minecraft:air", "setblock 9093 65 2 minecraft:air", "tp 0 64 0");
        TestHost.player().getInventory().clearContent();
    }

    @Test
    void outlineSpansTheCornerAndTheAim() {
        run("setblock 9090 64 0 minecraft:stone", "setblock 9093 65 2 minecraft:stone", "give belvatix:matter_manipulator",
                "use 9090 64 0 up");
        String out = run("look 9093 65 2", "screen");
        assertTrue(out.contains("Outline: 9090, 64, 0 to 9093, 65, 2"), out);
    }
}
