/*
 * Summons a rocket on a stone block and has the player interact with it twice, then strike it
 * three times. The first interact boards it, and the second, made from the seat, is refused for
 * lack of propellant. The blows must remove the rocket and leave exactly one rocket item.
 */
package com.belvatix.rocket;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A summoned rocket is boarded by a right-click, answers a launch from the helm, and breaks into its item under blows. */
class RocketBoardingTest {
    /**
     * Runs before and after each test: the player dismounts, closes any menu, has the inventory
     * emptied and is moved back to 0.5 64 0.5. This keeps a leftover vehicle or rocket item from
     * skewing getVehicle or TestHost.count.
     */
    @BeforeEach
    @AfterEach
    void emptyPockets() {
        ServerPlayer player = TestHost.player();
        player.stopRiding();
        player.closeContainer();
        player.getInventory().clearContent();
        player.setPos(0.5, 64, 0.5);
    }

    @Test
    void rocketIsBoardedThenBrokenIntoItsItem() {
        run("setblock 3530 63 0 minecraft:stone", "summon belvatix:rocket 3530.5 64 0.5");
        String out = run("interact belvatix:rocket", "interact belvatix:rocket");
        assertInstanceOf(RocketEntity.class, TestHost.player().getVehicle(), out);
        assertTrue(out.contains("Not enough propellant"), out);
        // The teleport returns the player to the rocket's spot before the blows. The 20 ticks pass
        // before the output and the item count are read.
        out = run("tp 3530.5 64 0.5", "attack belvatix:rocket", "attack belvatix:rocket", "attack belvatix:rocket", "tick step 20");
        assertTrue(out.contains("it is gone"), out);
        assertEquals(1, TestHost.count("belvatix:tier_1_rocket"), out);
    }
}
