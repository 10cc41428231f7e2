/*
 * Walks one machine-screen session: it places an LV macerator, gives tin ore and opens the
 * machine. It then shift-clicks the ore into the machine, hovers it, presses the index recipes key
 * and closes once. reset runs before and after the test, closing screens, removing the block and
 * emptying the inventory. slotWith returns the first menu slot whose item has the given registry
 * id, and throws if there is none.
 */
package com.belvatix.client.index;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.belvatix.TestHost;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.Slot;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** In a machine's screen: a shift-click moves ore into the machine; the index's recipes key over it opens its recipes; Escape closes all. */
class IndexKeyConsoleTest {
    @BeforeEach
    @AfterEach
    void reset() {
        run("close", "setblock 4520 64 0 minecraft:air");
        TestHost.player().getInventory().clearContent();
    }

    private static Slot slotWith(AbstractContainerScreen<?> screen, String id) {
        return screen.getMenu().slots.stream().filter(s -> BuiltInRegistries.ITEM.getKey(s.getItem().getItem()).toString().equals(id))
                .findFirst().orElseThrow();
    }

    @Test
    void slotKeyAndEscapeOnAMachineScreen() {
        Minecraft mc = Minecraft.getInstance();
        String out = run("setblock 4520 64 0 belvatix:lv_macerator", "give belvatix:tin_ore 4", "use 4520 64 0 up");
        var screen = assertInstanceOf(AbstractContainerScreen.class, mc.gui.screen(), out);
        out = run("slot " + slotWith(screen, "belvatix:tin_ore").index + " shift");
        Slot moved = slotWith(screen, "belvatix:tin_ore");
        // The first slot still holding tin ore must now be index 0, a slot at the start of the
        // menu, so the ore has left the player's slots.
        assertEquals(0, moved.index, out);
        // Slot x and y are relative to the container, so leftPos and topPos are added; +8 points
        // at the middle of the 16-pixel slot.
        out = run("hover " + (screen.getLeftPos() + moved.x + 8) + " " + (screen.getTopPos() + moved.y + 8), "key index_recipes");
        assertInstanceOf(IndexRecipeScreen.class, mc.gui.screen(), out);
        out = run("close");
        assertNull(mc.gui.screen(), out);
        // After one close with the recipe screen on top, no screen is left, and the server-side
        // player is back on its own inventory menu, so the machine's menu closed as well.
        assertSame(TestHost.player().inventoryMenu, TestHost.player().containerMenu);
    }
}
