package com.belvatix.machine;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.blockentity.HeatExchangerBlockEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A screwdriver on a heat exchanger's controller switches it between steam and superheated steam. */
class HeatExchangerTest {
    /** The one player is shared by every test: start and leave with empty pockets. */
    @BeforeEach
    @AfterEach
    void emptyPockets() {
        TestHost.player().getInventory().clearContent();
    }

    @Test
    void screwdriverSwitchesSuperheating() {
        run("setblock 560 90 0 belvatix:large_heat_exchanger", "give belvatix:screwdriver");
        HeatExchangerBlockEntity exchanger = TestHost.blockEntity(560, 90, 0);
        String out = run("use 560 90 0 north");
        assertTrue(exchanger.superheated(), out);
        run("use 560 90 0 north");
        assertFalse(exchanger.superheated());
    }
}
