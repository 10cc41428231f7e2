/*
 * Gives a rock spear, starts using it in the air, holds for 15 ticks and releases. It then checks
 * that the hand is empty and that exactly one thrown spear lies within 4 blocks of the player's
 * box. That spear is discarded so later searches don't count it.
 */
package com.belvatix.knapping;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The rock spear is charged by holding use in the air and thrown when it is released. */
class RockSpearThrowTest {
    @AfterEach
    void emptyPockets() {
        TestHost.player().getInventory().clearContent();
    }

    @Test
    void heldThenReleasedSpearIsThrown() {
        String out = run("give belvatix:rock_spear", "use", "tick step 15", "release");
        assertTrue(TestHost.player().getMainHandItem().isEmpty(), out);
        List<ThrownRockSpear> thrown = TestHost.level().getEntitiesOfClass(ThrownRockSpear.class,
                TestHost.player().getBoundingBox().inflate(4));
        assertEquals(1, thrown.size(), out);
        thrown.forEach(ThrownRockSpear::discard);
    }
}
