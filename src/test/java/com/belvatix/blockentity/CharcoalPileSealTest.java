/*
 * Builds a charcoal pile igniter beside an oak log whose other five faces are all dirt, lights the
 * igniter with flint and steel, and checks that it reports burning.
 */
package com.belvatix.blockentity;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** An oak log sealed on every other side by plain dirt makes a pile the igniter lights. */
class CharcoalPileSealTest {
    @AfterEach
    void emptyPockets() {
        // Clears the flint and steel given during the test.
        TestHost.player().getInventory().clearContent();
    }

    @Test
    void dirtSealsAnOakLogPile() {
        // The log at 4031 has the igniter to its west and dirt to the east, above, below, south
        // and north.
        String out = run("setblock 4030 64 0 belvatix:charcoal_pile_igniter", "setblock 4031 64 0 minecraft:oak_log",
                "setblock 4032 64 0 minecraft:dirt", "setblock 4031 65 0 minecraft:dirt", "setblock 4031 63 0 minecraft:dirt",
                "setblock 4031 64 1 minecraft:dirt", "setblock 4031 64 -1 minecraft:dirt", "give minecraft:flint_and_steel",
                "use 4030 64 0 up");
        CharcoalIgniterBlockEntity igniter = TestHost.blockEntity(4030, 64, 0);
        assertTrue(igniter.isBurning(), out);
    }
}
