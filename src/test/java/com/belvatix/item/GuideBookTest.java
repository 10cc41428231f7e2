/*
 * Uses the guide book and checks, on the client, both the class of the open screen and the text
 * dump from the screen command. Any open container is closed first so the use reaches the book.
 * The finally block closes the screen, so later tests start with none open.
 */
package com.belvatix.item;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.client.guide.GuideScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;

/** Using the guide book opens the guide screen on the client, which draws its contents. */
class GuideBookTest {
    @Test
    void useOpensTheGuide() {
        if (TestHost.player().containerMenu != TestHost.player().inventoryMenu) TestHost.player().closeContainer();
        String out = run("give belvatix:guide_book", "use 620 64 0 up", "screen");
        try {
            assertInstanceOf(GuideScreen.class, Minecraft.getInstance().gui.screen(), out);
            // The heading is matched as its own indented line, using the translated string, so the
            // check follows the language file.
            assertTrue(out.contains("\n  " + Component.translatable("gui.belvatix.guide.contents").getString() + "\n"), out);
        } finally {
            if (Minecraft.getInstance().gui.screen() != null) Minecraft.getInstance().gui.screen().onClose();
        }
    }
}
