/*
 * Checks that the lens panel shows a block's readings while the player aims at it, and again after
 * the player uses it with nothing aimed. It also checks that a newly given item ends up in the
 * client player's main hand.
 */
package com.belvatix.client.lens;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The lens panel and the block-info overlay draw for the block the player looks at, or last used; the held item reaches the HUD. */
class LensLookTest {
    @AfterEach
    void reset() {
        // Runs after each test: closes any screen, clears the aim, removes the boiler and empties
        // the inventory.
        run("close", "look none", "setblock 4530 64 0 minecraft:air");
        TestHost.player().getInventory().clearContent();
    }

    @Test
    void panelFollowsTheAim() {
        // Both expected strings come from translation keys with a reading of 0, so the checks hold
        // in any language.
        String redstone = Component.translatable("lens.belvatix.redstone", 0).getString();
        String heat = Component.translatable("hud.belvatix.heat", 0).getString();
        run("setblock 4530 64 0 belvatix:small_coal_boiler");
        String out = run("look 4530 64 0", "screen");
        assertTrue(out.contains(redstone) && out.contains(heat), out);
        out = run("look none", "screen");
        assertFalse(out.contains(redstone), out);
        // A use on the boiler's north face and a closed screen bring the readings back without any
        // aim, because the panel follows the block last used.
        out = run("give minecraft:stone", "use 4530 64 0 north", "close", "screen");
        assertTrue(out.contains(redstone), out);
        run("give minecraft:stick");
        run("screen");
        // The client player's main hand must hold the stick after a screen refresh.
        assertTrue(Minecraft.getInstance().player.getMainHandItem().is(Items.STICK));
    }
}
