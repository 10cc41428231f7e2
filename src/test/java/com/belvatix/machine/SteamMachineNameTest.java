/*
 * Places a plain and a high-pressure steam macerator side by side and compares the translation
 * keys of their display names, read from each block entity.
 */
package com.belvatix.machine;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belvatix.TestHost;
import com.belvatix.blockentity.SteamMachineBlockEntity;

import net.minecraft.network.chat.contents.TranslatableContents;
import org.junit.jupiter.api.Test;

/** A high-pressure steam machine shows its own name, not the plain machine's. */
class SteamMachineNameTest {
    private static String key(int x) {
        SteamMachineBlockEntity be = TestHost.blockEntity(x, 64, 0);
        // The cast assumes the display name is a translatable component, so a literal name fails
        // the test with a ClassCastException.
        return ((TranslatableContents) be.getDisplayName().getContents()).getKey();
    }

    @Test
    void highPressureMachineHasItsOwnName() {
        run("setblock 1750 64 0 belvatix:steam_macerator", "setblock 1752 64 0 belvatix:high_pressure_steam_macerator");
        assertEquals("block.belvatix.steam_macerator", key(1750));
        assertEquals("block.belvatix.high_pressure_steam_macerator", key(1752));
    }
}
