package com.belvatix.client.guide;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The guide book opened while a menu is open stays open; a click on a chapter opens it; the map key opens the map. */
class GuideConsoleTest {
    @BeforeEach
    @AfterEach
    void reset() {
        run("close", "setblock 4524 64 0 minecraft:air");
        TestHost.player().closeContainer();
        TestHost.player().getInventory().clearContent();
    }

    @Test
    void bookStaysOverAMenuAndOpensAChapter() {
        run("setblock 4524 64 0 belvatix:wooden_crate", "use 4524 64 0 up");
        String out = run("give belvatix:guide_book", "use 4524 66 0 up", "tick step 2", "screen");
        assertInstanceOf(GuideScreen.class, Minecraft.getInstance().gui.screen(), out);
        // The book is 320 x 200 in the middle of the 427 x 240 window; the first chapter's row is 22 below its top.
        out = run("click 100 50", "screen");
        assertTrue(out.contains("\n  1 / "), out);
    }

    @Test
    void mapKeyOpensTheMap() {
        String out = run("key codex_map", "screen");
        assertInstanceOf(GuideScreen.class, Minecraft.getInstance().gui.screen(), out);
    }
}
