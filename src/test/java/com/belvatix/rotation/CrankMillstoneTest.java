package com.belvatix.rotation;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belvatix.TestHost;
import com.belvatix.blockentity.MillstoneBlockEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A hand crank turned beside a millstone drives it through the rotation network until the tin is ground to dust. */
class CrankMillstoneTest {
    /** The one player is shared by every test: start and leave with empty pockets. */
    @BeforeEach
    @AfterEach
    void emptyPockets() {
        TestHost.player().getInventory().clearContent();
    }

    @Test
    void turnedCrankGrindsTin() {
        run("setblock 500 64 0 belvatix:hand_crank", "setblock 501 64 0 belvatix:millstone",
                "give belvatix:tin_ingot 1", "use 501 64 0 up", "tick step 20");
        MillstoneBlockEntity millstone = TestHost.blockEntity(501, 64, 0);
        assertEquals(0, millstone.ground());

        // Three turns run 60 ticks at 4 rp; the grind needs 400 rp, so it takes two windings.
        run("use 500 64 0 up", "use 500 64 0 up", "use 500 64 0 up", "tick step 60");
        assertEquals(240, millstone.ground());
        int before = TestHost.count("belvatix:tin_dust");
        run("use 500 64 0 up", "use 500 64 0 up", "use 500 64 0 up", "tick step 60", "use 501 64 0 up");
        assertEquals(before + 1, TestHost.count("belvatix:tin_dust"));
    }
}
