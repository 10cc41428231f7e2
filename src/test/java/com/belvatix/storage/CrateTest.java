package com.belvatix.storage;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import org.junit.jupiter.api.Test;

/** Using a steel crate opens its menu over its 81 slots and the player's inventory. */
class CrateTest {
    @Test
    void steelCrateOpensANineRowMenu() {
        String out = run("setblock 160 64 0 belvatix:steel_crate", "use 160 64 0 up");
        assertTrue(TestHost.player().containerMenu instanceof CrateMenu, out);
        assertEquals(81 + 36, TestHost.player().containerMenu.slots.size());
        TestHost.player().closeContainer();
    }
}
