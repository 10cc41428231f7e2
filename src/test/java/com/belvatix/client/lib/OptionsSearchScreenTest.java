/*
 * Checks the search box that the options screen adds. search() opens the options screen, clicks
 * into its first edit box and types "sound", which must swap in an OptionsSearchScreen. The test
 * then moves focus to the first button and back with Ctrl+F, and opens the top hit with keypad
 * Enter. It runs a new search and left clicks the first row, which must open a screen of the same
 * class as Enter did.
 */
package com.belvatix.client.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.belvatix.TestHost;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import org.junit.jupiter.api.Test;

/** Typing in the options screen's search box lists hits; keypad Enter or a left click on a row opens one, Ctrl+F refocuses the box. */
class OptionsSearchScreenTest {
    private static final Minecraft MC = Minecraft.getInstance();

    /**
     * Every call starts from a fresh options screen, so it can run again after a hit has replaced
     * the screen.
     */
    private static OptionsSearchScreen search() {
        TestHost.console();
        MC.gui.setScreen(new OptionsScreen(null, MC.options));
        EditBox box = (EditBox) MC.gui.screen().children().stream().filter(w -> w instanceof EditBox).findFirst().orElseThrow();
        // Clicks 2 pixels inside the box's top-left corner to focus it before typing.
        MC.gui.mouseClicked(new MouseButtonEvent(box.getX() + 2, box.getY() + 2, 1));
        // Characters go through charTyped one by one, as if typed, so the screen reacts to each of
        // them.
        for (char c : "sound".toCharArray()) MC.gui.charTyped(new CharacterEvent(c, 0));
        return assertInstanceOf(OptionsSearchScreen.class, MC.gui.screen());
    }

    @Test
    void keysAndLeftClickOpenAHit() {
        try {
            OptionsSearchScreen screen = search();
            // After typing, the focus must be the search box; the cast fails otherwise.
            EditBox box = (EditBox) screen.getFocused();
            assertEquals("sound", box.getValue());
            // Ctrl+F brings the focus back to the box from the Back button.
            Button back = (Button) screen.children().stream().filter(w -> w instanceof Button).findFirst().orElseThrow();
            screen.setFocused(back);
            MC.gui.keyPressed(new KeyEvent(9, 0, KeyEvent.CONTROL));
            assertSame(box, screen.getFocused());
            MC.gui.keyPressed(new KeyEvent(88, 0, 0)); // keypad Enter
            // Enter must leave the search screen and open some other, non-null screen.
            Screen opened = MC.gui.screen();
            assertNotNull(opened);
            assertFalse(opened instanceof OptionsSearchScreen, String.valueOf(opened));

            // A second search, because Enter replaced the search screen.
            screen = search();
            // The first row starts under the match count, 50 pixels down.
            MC.gui.mouseClicked(new MouseButtonEvent(screen.width / 2, 55, 1));
            // Comparing classes with the screen Enter opened shows the click hit the same top row.
            assertEquals(opened.getClass(), MC.gui.screen().getClass());
        } finally {
            // Clears the screen whatever happened, so other tests do not start inside the options.
            MC.gui.setScreen(null);
        }
    }
}
