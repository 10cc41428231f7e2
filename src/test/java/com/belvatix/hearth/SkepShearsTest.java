package com.belvatix.hearth;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belvatix.TestHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The game's shears cut the combs and beeswax out of a full skep, and the player picks them up. */
class SkepShearsTest {
    @BeforeEach
    @AfterEach
    void emptyPockets() {
        TestHost.player().getInventory().clearContent();
    }

    @Test
    void shearsCutCombsFromAFullSkep() {
        String out = run("setblock 8700 63 0 minecraft:stone", "setblock 8700 64 0 belvatix:skep[honey=4]", "give minecraft:shears",
                "use 8700 64 0 east", "tick step 20");
        assertEquals(3, TestHost.count("minecraft:honeycomb"), out);
        assertEquals(1, TestHost.count("belvatix:beeswax"), out);
    }
}
