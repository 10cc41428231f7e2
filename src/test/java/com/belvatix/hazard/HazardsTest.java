/*
 * Checks three carried items over 40 ticks each. A hot ingot sets the player on fire and hurts
 * them unless tongs are in the off hand. A uranium fuel rod gives weakness, and a spent pebble
 * gives wither. The shared reset runs before and after each test and midway through the ingot
 * test. It empties the inventory and off hand, heals, puts out fire and moves the player to x
 * 1330.5.
 */
package com.belvatix.hazard;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.registry.MachineMultiblocks;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Carried hot ingots burn a player unless tongs are held; carried fuel rods and spent pebbles irradiate. */
class HazardsTest {
    @BeforeEach
    @AfterEach
    void cleanPlayer() {
        ServerPlayer player = TestHost.player();
        player.getInventory().clearContent();
        // Empties the off hand so tongs from the ingot test do not carry over into another case.
        player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        player.setHealth(player.getMaxHealth());
        player.clearFire();
        // Away from any fallout, so only what is carried counts.
        player.setPos(1330.5, 64, 0.5);
    }

    @Test
    void hotIngotBurnsWithoutTongs() {
        ServerPlayer player = TestHost.player();
        run("give belvatix:hot_tungsten_ingot", "tick step 40");
        assertTrue(player.getHealth() < player.getMaxHealth() && player.isOnFire(), "health " + player.getHealth());
        // Resets between the two halves so the tongs case starts at full health, not burning, and
        // without the first ingot.
        cleanPlayer();
        // The tongs are in place before the second ingot arrives.
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(MachineMultiblocks.TONGS.get()));
        run("give belvatix:hot_tungsten_ingot", "tick step 40");
        // Exact equality: any damage at all during the 40 ticks fails the check.
        assertTrue(player.getHealth() == player.getMaxHealth(), "tongs should hold it safely");
    }

    @Test
    void carriedFuelRodIrradiates() {
        run("give belvatix:uranium_fuel_rod", "tick step 40");
        assertTrue(TestHost.player().hasEffect(MobEffects.WEAKNESS));
    }

    @Test
    void carriedSpentPebbleIsSeverelyRadioactive() {
        run("give belvatix:depleted_uranium_fuel_pebble", "tick step 40");
        assertTrue(TestHost.player().hasEffect(MobEffects.WITHER));
    }
}
