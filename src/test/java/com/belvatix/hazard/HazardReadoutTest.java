package com.belvatix.hazard;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The player's data shows the effects a carried fuel rod's radiation gives. */
class HazardReadoutTest {
    @AfterEach
    void cleanPlayer() {
        TestHost.player().getInventory().clearContent();
        // The effects wear off once nothing radiates.
        run("tick step 80");
    }

    @Test
    void radiationShowsInThePlayersData() {
        TestHost.player().setPos(3550.5, 64, 0.5);
        String out = run("give belvatix:uranium_fuel_rod", "tick step 40", "data get entity @s");
        assertTrue(out.contains("active_effects:[") && out.contains("minecraft:weakness") && out.contains("belvatix:uranium_fuel_rod"), out);
    }
}
