/*
 * Powers a bare tin wire between a creative source and a macerator, steps the player onto it and
 * checks the health lost. After each test the player is healed and sent back to the origin.
 */
package com.belvatix.energy;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belvatix.TestHost;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Stepping on a bare wire that carries current shocks the player. */
class BareWireShockTest {
    @AfterEach
    void backHome() {
        ServerPlayer player = TestHost.player();
        player.setHealth(player.getMaxHealth());
        run("tp 0.5 64 0.5");
    }

    @Test
    void liveBareWireShocksWhoStepsOnIt() {
        ServerPlayer player = TestHost.player();
        // Five ticks let current start flowing through the wire before anyone steps on it.
        run("setblock 3520 64 0 belvatix:creative_energy_source", "setblock 3521 64 0 belvatix:tin_wire_1x",
                "setblock 3522 64 0 belvatix:lv_macerator", "tick step 5");
        // Health is reset just before the step, so only the shock counts.
        player.setHealth(player.getMaxHealth());
        String out = run("tp 3521.5 65 0.5");
        // Exactly one health point, half a heart, must be lost.
        assertEquals(player.getMaxHealth() - 1, player.getHealth(), out);
    }
}
