/*
 * Moves the player into orbit by command, waits 20 ticks, and expects the dimension id to read
 * belvatix:orbit with air below the full 300. The after-each step teleports the player back to the
 * overworld and restores air and health.
 */
package com.belvatix.space;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A teleport into the orbit dimension puts the player where there is no air to breathe. */
class OrbitTeleportTest {
    @AfterEach
    void backHome() {
        run("execute in minecraft:overworld run tp @s 0.5 64 0.5");
        ServerPlayer player = TestHost.player();
        player.setAirSupply(300);
        player.setHealth(player.getMaxHealth());
    }

    @Test
    void orbitTakesTheBreath() {
        // The 20 ticks give the air supply time to drop before it is read.
        String out = run("execute in belvatix:orbit run tp @s 3540.5 100 0.5", "tick step 20");
        ServerPlayer player = TestHost.player();
        assertEquals("belvatix:orbit", player.level().dimension().identifier().toString(), out);
        assertTrue(player.getAirSupply() < 300, "air " + player.getAirSupply());
    }
}
