/*
 * Equips all four hazmat pieces by giving each one and using it from the hand. It then gives a hot
 * tungsten ingot, runs 40 ticks and requires the player to stay at full health and not burning.
 * The after hook empties the inventory, heals the player and puts out fire.
 */
package com.belvatix.hazard;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.belvatix.TestHost;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Hazmat pieces put on by right-clicking them keep a carried hot ingot from burning. */
class HazmatWearTest {
    @AfterEach
    void cleanPlayer() {
        ServerPlayer player = TestHost.player();
        player.getInventory().clearContent();
        player.setHealth(player.getMaxHealth());
        player.clearFire();
    }

    @Test
    void fullHazmatPutOnByUseStopsTheBurn() {
        ServerPlayer player = TestHost.player();
        player.setPos(3040.5, 64, 0.5);
        // Each use acts on the piece just given, so it is worn before the next give; the ingot
        // comes only after all four are on.
        String out = run("give belvatix:hazmat_helmet", "use", "give belvatix:hazmat_chestplate", "use",
                "give belvatix:hazmat_leggings", "use", "give belvatix:hazmat_boots", "use",
                "give belvatix:hot_tungsten_ingot", "tick step 40");
        // The command output is the failure message, showing which step did not take.
        assertEquals(player.getMaxHealth(), player.getHealth(), out);
        assertFalse(player.isOnFire());
    }
}
