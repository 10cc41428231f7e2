/*
 * Opens an LV combustion generator's screen with an empty hand and checks the dump for readouts as
 * English lines with figures: voltage and tier, burn rate, and an [Any] marker. The finally block
 * closes the screen, restores the selected hotbar slot and removes the block.
 */
package com.belvatix.client;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;

/** A machine screen's readouts print as English sentences with their figures, not as translation keys. */
class ScreenTextLangTest {
    @Test
    void generatorScreenPrintsItsOutputAndBurnRate() {
        // Saved and restored in finally, so the test leaves the hotbar selection as it found it.
        int selected = TestHost.player().getInventory().getSelectedSlot();
        String out = run("setblock 6000 64 0 belvatix:lv_combustion_generator", "give minecraft:air",
                "use 6000 64 0 up", "screen");
        try {
            assertInstanceOf(CombustionGeneratorScreen.class, Minecraft.getInstance().gui.screen(), out);
            assertTrue(out.contains("\n  Output: 32 V (LV)\n"), out);
            assertTrue(out.contains("\n  Burns 4 burn-ticks a tick, 8 FU each\n"), out);
            assertTrue(out.contains("\n  [Any]\n"), out);
        } finally {
            if (Minecraft.getInstance().gui.screen() != null) Minecraft.getInstance().gui.screen().onClose();
            TestHost.player().getInventory().setSelectedSlot(selected);
            run("setblock 6000 64 0 minecraft:air");
        }
    }
}
