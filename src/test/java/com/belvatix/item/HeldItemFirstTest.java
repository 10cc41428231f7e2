/*
 * Gives two macerators opposite auto-output flags. It then sneak-uses a data stick on the first
 * and plain-uses it on the second. The flag must be copied and no menu may open. Pockets are
 * emptied before and after the test so the given stick is the held item.
 */
package com.belvatix.item;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.blockentity.MachineBlockEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The held item has the first claim on a click, before the block: a data stick copies a machine's settings by a sneak-click. */
class HeldItemFirstTest {
    @BeforeEach
    @AfterEach
    void emptyPockets() {
        TestHost.player().getInventory().clearContent();
    }

    @Test
    void dataStickCopiesOneMachineOntoAnother() {
        run("setblock 3500 64 0 belvatix:lv_macerator", "setblock 3502 64 0 belvatix:lv_macerator");
        MachineBlockEntity source = TestHost.blockEntity(3500, 64, 0);
        MachineBlockEntity target = TestHost.blockEntity(3502, 64, 0);
        source.setAutoOutput(true);
        // The target starts off, so only a copy can turn it on.
        target.setAutoOutput(false);
        String out = run("give belvatix:data_stick", "use 3500 64 0 up sneak", "use 3502 64 0 up");
        assertTrue(out.contains("Copied the settings of") && target.autoOutputOn(), out);
        // A plain use on a machine would open its menu; that line missing from the output shows
        // the stick took the click.
        assertFalse(out.contains("Opened menu"), out);
    }
}
