package com.belvatix.knapping;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belvatix.TestHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** As the guide says: a knapped head on top of a stick in the player's own 2x2 grid (the inventory key) makes its tool. */
class KnappedToolInventoryGridTest {
    @BeforeEach
    @AfterEach
    void emptyPockets() {
        run("close");
        TestHost.player().getInventory().clearContent();
    }

    @Test
    void headOverStickInTheInventoryGrid() {
        // Hotbar slots are menu slots 32-40; the grid is 1-4 (2 over 4), the result 0.
        String out = run("give belvatix:rock_pick_head", "give minecraft:stick 2", "key e", "slot 32", "slot 2",
                "slot 33 right", "slot 4", "slot 0 shift", "slot 33", "slot 1", "close");
        assertEquals(1, TestHost.count("belvatix:rock_pick"), out);
        assertEquals(1, TestHost.count("minecraft:stick"), out);
    }
}
