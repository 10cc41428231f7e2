/*
 * Gives the player a pickaxe, selects hotbar slot 8 and crouch-clicks the creative energy source.
 * It then checks that the source's amps differ from their value before the click.
 */
package com.belvatix.qol;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.belvatix.TestHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** With an empty hotbar slot picked, a crouch-click on the creative energy source changes its amps. */
class EmptyHandCrouchClickTest {
    /**
     * Clears the inventory and puts the selection back on slot 0, so later tests don't start
     * holding something or with slot 8 picked.
     */
    @AfterEach
    void emptyPockets() {
        TestHost.player().getInventory().clearContent();
        TestHost.player().getInventory().setSelectedSlot(0);
    }

    @Test
    void emptyHandCrouchClickCyclesAmps() {
        run("setblock 3030 64 0 belvatix:creative_energy_source", "give minecraft:iron_pickaxe");
        CreativeBlockEntity source = TestHost.blockEntity(3030, 64, 0);
        // The amps are read before the click, so the assertion below shows that the click changed
        // them.
        int amps = source.amps();
        String out = run("select 8", "use 3030 64 0 up sneak");
        assertNotEquals(amps, source.amps(), out);
    }
}
