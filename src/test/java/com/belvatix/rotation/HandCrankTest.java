package com.belvatix.rotation;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belvatix.TestHost;
import com.belvatix.blockentity.HandCrankBlockEntity;

import org.junit.jupiter.api.Test;

/** Turning a hand crank winds it for a while; it offers rotation until it runs down, and holds three turns at most. */
class HandCrankTest {
    @Test
    void turnsWindItUpToThreeTurns() {
        run("setblock 150 64 0 belvatix:hand_crank", "give belvatix:tin_ingot 1", "use 150 64 0 up");
        HandCrankBlockEntity crank = TestHost.blockEntity(150, 64, 0);
        assertEquals(20, crank.ticksLeft());
        assertEquals(8, crank.offer());
        run("use 150 64 0 up", "use 150 64 0 up", "use 150 64 0 up");
        assertEquals(60, crank.ticksLeft());
        run("tick step 60");
        assertEquals(0, crank.offer());
    }
}
