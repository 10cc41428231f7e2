/*
 * Drives the mod's settings screen through host commands. at() turns a widget's visible label into
 * "x y" click coordinates 4 pixels inside its top-left corner, and throws if no child widget has
 * that label. One test edits machineSpeed on the server tab and checks the stored value after
 * Done. The other types a search and checks that clicking the client tab drops it.
 */
package com.belvatix.client.lib;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TechyConfig;
import com.belvatix.lib.settings.Setting;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;

/** The mod list's Config button opens the settings screen; an edit of a server setting typed there reaches the server on Done;
 *  the open file's tab leaves a search. */
class SettingsConfigScreenTest {
    private static String at(String message) {
        AbstractWidget w = Minecraft.getInstance().gui.screen().children().stream().filter(c -> c instanceof AbstractWidget)
                .map(c -> (AbstractWidget) c).filter(c -> c.getMessage().getString().equals(message)).findFirst().orElseThrow();
        // The returned string is pasted straight into a "click" command.
        return (w.getX() + 4) + " " + (w.getY() + 4);
    }

    @Test
    void editReachesTheServer() {
        // The machineSpeed setting is looked up by path, so the test can read and reset it
        // directly.
        Setting<?> speed = TechyConfig.SETTINGS.settings().stream().filter(s -> s.path().equals("machineSpeed")).findFirst().orElseThrow();
        try {
            String out = run("config belvatix");
            assertInstanceOf(SettingsScreen.class, Minecraft.getInstance().gui.screen(), out);
            run("click " + at("server"));
            // End moves to the end of the field and three backspaces erase the last three
            // characters before 2.5 is typed.
            out = run("click " + at("machineSpeed"), "key end", "key backspace", "key backspace", "key backspace", "type 2.5",
                    "click " + at(Component.translatable("gui.done").getString()));
            // The value is read from the setting itself after Done, not from the screen.
            assertEquals(2.5, speed.get(), out);
        } finally {
            run("close");
            // Sets machineSpeed back to its default, so the edit does not reach other tests.
            speed.reset();
        }
    }

    @Test
    void openTabLeavesTheSearch() {
        try {
            run("config belvatix", "click 213 50", "type speed");
            String out = run("click " + at("client"), "screen");
            // "speed" would match machineSpeed, so seeing the client setting opacity and not
            // machineSpeed shows the tab change dropped the search.
            assertTrue(out.contains("opacity") && !out.contains("machineSpeed"), out);
        } finally {
            run("close");
        }
    }
}
