/*
 * Checks that a trash can opens an ordinary container screen and that shift-clicking stone from
 * the player's slots leaves no stone in the inventory. The test drives the game through TestHost
 * commands, and the after-each hook closes the screen, removes the block and empties the inventory
 * so later tests start clean.
 */
package com.belvatix.blockentity;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.belvatix.TestHost;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The trash can opens the host's chest screen; a shift-click on stone in the pockets throws it away. */
class TrashCanScreenTest {
    @AfterEach
    void reset() {
        // Uses the test's own coordinates, so the placed can does not stay in the world for other
        // tests.
        run("close", "setblock 4528 64 0 minecraft:air");
        TestHost.player().getInventory().clearContent();
    }

    @Test
    void shiftClickThrowsAway() {
        String out = run("setblock 4528 64 0 belvatix:trash_can", "give minecraft:stone 5", "use 4528 64 0 up");
        var screen = assertInstanceOf(AbstractContainerScreen.class, Minecraft.getInstance().gui.screen(), out);
        // The slot is found by its content rather than a fixed index, because where the five stone
        // land among the menu's slots depends on the inventory; the slot command needs that menu
        // index.
        var stone = screen.getMenu().slots.stream().filter(s -> s.getItem().is(Items.STONE)).findFirst().orElseThrow();
        out = run("slot " + stone.index + " shift");
        assertEquals(0, TestHost.count("minecraft:stone"), out);
    }
}
