package com.belvatix.nature;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Berries picked from a ripe bush drop by it and the player standing there picks them up. */
class BerryPickupTest {
    @BeforeEach
    @AfterEach
    void emptyPockets() {
        TestHost.player().getInventory().clearContent();
    }

    @Test
    void pickedBerriesEndUpCarried() {
        run("setblock 3510 63 0 minecraft:grass_block", "setblock 3510 64 0 belvatix:sunberry_bush[age=3]", "use 3510 64 0 up");
        String out = run("tick step 20");
        assertTrue(TestHost.count("belvatix:sunberries") >= 2, out);
    }
}
