/*
 * Teleports the player to the Moon and checks three effects in turn. The gravity attribute must at
 * once fall below a quarter of its home value, air must fall by more than 80 within 20 ticks, and
 * health must fall within 100 more ticks. The finally block returns the player home and restores
 * air and full health.
 */
package com.belvatix.space;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

/** On the airless Moon a player without an air source runs out of breath and drowns, and falls in low gravity. */
class SpaceEnvironmentTest {
    @Test
    void moonTakesTheBreath() {
        ServerPlayer player = TestHost.player();
        ServerLevel home = player.level();
        ServerLevel moon = home.getServer().getLevel(SpaceDestinations.MOON.dimension());
        // Health is read before the trip so the later check compares against the home value.
        float health = player.getHealth();
        try {
            // Home gravity is read in the overworld so the Moon value can be checked against a
            // quarter of it.
            double earth = player.getAttribute(Attributes.GRAVITY).getValue();
            player.teleportTo(moon, 1330.5, 80, 0.5, java.util.Set.of(), 0, 0, false);
            assertTrue(player.getAttribute(Attributes.GRAVITY).getValue() < earth / 4, "moon gravity");
            run("tick step 20");
            // 300 is the full air supply, so staying below 220 after 20 ticks means losing more
            // than 4 a tick on average.
            assertTrue(player.getAirSupply() < 300 - 80, "air " + player.getAirSupply());
            run("tick step 100");
            assertTrue(player.getHealth() < health, "health " + player.getHealth());
        } finally {
            player.teleportTo(home, 0, 64, 0, java.util.Set.of(), 0, 0, false);
            player.setAirSupply(300);
            player.setHealth(player.getMaxHealth());
        }
    }
}
