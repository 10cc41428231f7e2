package com.belvatix.client.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import org.junit.jupiter.api.Test;

/** Leaving the Codex map (by its tab or the achievements tab) while renaming a waypoint ends the rename, so Escape then closes the book. */
class GuideRenameTest {
    @Test
    void leavingTheMapEndsTheRename() {
        renameThenClickTab(40); // the map tab: back to the book
    }

    @Test
    void openingTheAchievementsEndsTheRename() {
        renameThenClickTab(65); // the achievements tab, below the map tab
    }

    /** Adds a waypoint on the map, starts renaming it, clicks the tab at x 385 and the given y, then presses Escape. */
    private static void renameThenClickTab(int tabY) {
        com.belvatix.TestHost.run();
        var gui = Minecraft.getInstance().gui;
        gui.setScreen(GuideScreen.onMap());
        var screen = gui.screen();
        try {
            gui.draw(0, 0); // lays the map out: book at 53,20, map centre at 213,122, map tab at 379,32
            screen.mouseClicked(new MouseButtonEvent(213, 122, 3), false);
            screen.mouseClicked(new MouseButtonEvent(215, 130, 1), false); // "add a waypoint here"
            screen.mouseClicked(new MouseButtonEvent(213, 122, 3), false);
            screen.mouseClicked(new MouseButtonEvent(215, 130, 1), false); // "rename"
            screen.mouseClicked(new MouseButtonEvent(385, tabY, 1), false);
            screen.keyPressed(new KeyEvent(41, 0, 0));
            assertNull(gui.screen());
        } finally {
            var dim = Minecraft.getInstance().level.dimension().identifier().toString();
            assertEquals(1, Waypoints.in(dim).size());
            Waypoints.remove(Waypoints.in(dim).getFirst());
            if (gui.screen() != null) gui.screen().onClose();
        }
    }
}
