/*
 * A wooden crate holding tin ingots is opened, and the cursor is hovered over its first slot; the
 * hover output must contain a tooltip with tin's formula line. The after-each step closes the
 * screen, removes the crate and clears the player's inventory.
 */
package com.belvatix.material;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Hovering an ingot in a crate's screen shows its tooltip, with the formula line the mod's tooltip listener adds. */
class FormulaTooltipHoverTest {
    @AfterEach
    void reset() {
        // Closing the screen before removing the crate keeps the next test from starting with this
        // menu still open.
        run("close", "setblock 4526 64 0 minecraft:air");
        TestHost.player().getInventory().clearContent();
    }

    @Test
    void hoverShowsTheFormula() {
        String out = run("setblock 4526 64 0 belvatix:wooden_crate", "item replace block 4526 64 0 container.0 with belvatix:tin_ingot 3",
                "use 4526 64 0 up");
        // Fails with the command output if opening the crate did not bring up a container screen.
        var screen = assertInstanceOf(AbstractContainerScreen.class, Minecraft.getInstance().gui.screen(), out);
        var slot = screen.getMenu().slots.get(0);
        // Slot coordinates are relative to the screen's left and top edge, and adding 8 puts the
        // cursor in the centre of the 16-pixel slot.
        out = run("hover " + (screen.getLeftPos() + slot.x + 8) + " " + (screen.getTopPos() + slot.y + 8));
        assertTrue(out.contains("Tooltip:\n") && out.contains("\n  Sn\n"), out);
    }
}
