/*
 * Tests the prospecting pan's cooldown and its off-hand wash. The first test washes three gravel
 * beds in turn with one pan, reading the use result and the pan's damage after each. The second
 * test stands the player in water with gravel in the off hand and counts what one use consumes.
 * Each test starts and ends with an empty inventory.
 */
package com.belvatix.workshop;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The prospecting pan rests for its cooldown after a wash: a second wash at once does nothing; standing in water it washes the bed held in the other hand. */
class PanCooldownTest {
    /**
     * Runs both before and after each test.
     */
    @BeforeEach
    @AfterEach
    void emptyPockets() {
        TestHost.player().getInventory().clearContent();
    }

    @Test
    void panWaitsOutItsCooldown() {
        // Gravel at x 3504, 3506 and 3508, with water between each pair.
        run("setblock 3504 64 0 minecraft:gravel", "setblock 3505 64 0 minecraft:water", "setblock 3506 64 0 minecraft:gravel",
                "setblock 3507 64 0 minecraft:water", "setblock 3508 64 0 minecraft:gravel", "give belvatix:prospecting_pan");
        // The held stack is kept, so its damage can be read after each use.
        ItemStack pan = TestHost.player().getMainHandItem();
        run("use 3504 64 0 up");
        // A second use right away returns PASS and leaves the damage at 1.
        String out = run("use 3506 64 0 up");
        assertTrue(out.contains(": PASS"), out);
        assertEquals(1, pan.getDamageValue());
        // After 20 ticks the third bed washes with SUCCESS, and the damage rises to 2.
        out = run("tick step 20", "use 3508 64 0 up");
        assertTrue(out.contains(": SUCCESS"), out);
        assertEquals(2, pan.getDamageValue());
    }

    @Test
    void panWashesTheOtherHandsBedStandingInWater() {
        // Water stands on stone and the player is teleported into it. Four gravel go into the off
        // hand after 25 ticks, the pan is used, then the water is removed and the player is sent
        // back.
        String out = run("setblock 8950 63 0 minecraft:stone", "setblock 8950 64 0 minecraft:water", "tp 8950.5 64 0.5",
                "give belvatix:prospecting_pan", "tick step 25", "item replace entity @s weapon.offhand with minecraft:gravel 4", "use",
                "setblock 8950 64 0 minecraft:air", "tp 0.5 64 0.5");
        // One wash uses one of the four gravel, leaving 3.
        assertEquals(3, TestHost.player().getOffhandItem().getCount(), out);
    }
}
