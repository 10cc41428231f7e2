/*
 * Opens two machine screens through console commands and checks what they draw. open places the
 * block at the given x, gives a guide book, uses the block from above and returns the screen dump.
 * close shuts whatever screen is open; it runs in finally so a failed check does not leave the
 * screen up.
 */
package com.belvatix.client;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;

/** Using a machine opens its menu's screen on the client, which draws its title and readouts. */
class MachineScreenTest {
    private static String open(int x, String block) {
        return run("setblock " + x + " 64 0 " + block, "give belvatix:guide_book", "use " + x + " 64 0 up", "screen");
    }

    private static void close() {
        if (Minecraft.getInstance().gui.screen() != null) Minecraft.getInstance().gui.screen().onClose();
    }

    @Test
    void boilerScreenDrawsItsTitle() {
        String out = open(600, "belvatix:small_coal_boiler");
        try {
            var screen = assertInstanceOf(BoilerScreen.class, Minecraft.getInstance().gui.screen(), out);
            String name = BuiltInRegistries.BLOCK.getValue(Identifier.parse("belvatix:small_coal_boiler")).getName().getString();
            assertEquals(name, screen.getTitle().getString());
            // Only the first 12 characters of the name are matched after the newline and indent,
            // so the check still passes if the drawn title is shortened; a name shorter than 12
            // characters would throw here.
            assertTrue(out.contains("\n  " + name.substring(0, 12)), out);
        } finally {
            close();
        }
    }

    @Test
    void uhvMachineScreenDrawsItsTier() {
        String out = open(604, "belvatix:uhv_macerator");
        try {
            assertInstanceOf(ElectricMachineScreen.class, Minecraft.getInstance().gui.screen(), out);
            // The tier must stand on a line of its own, indented two spaces, as the dump prints
            // each line of text.
            assertTrue(out.contains("\n  UHV\n"), out);
        } finally {
            close();
        }
    }
}
