package com.belvatix.space;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import org.junit.jupiter.api.Test;

/** A destination card goes into a mining module by hand and comes back out with a sneaking empty hand. */
class ElevatorModuleTest {
    @Test
    void cardGoesInAndComesBackOut() {
        String out = run("setblock 496 64 0 belvatix:mining_module_mk1", "give belvatix:destination_card",
                "use 496 64 0 up", "data get block 496 64 0");
        assertTrue(out.contains("{Items:[{id:\"belvatix:destination_card\"}]"), out);
        int before = TestHost.count("belvatix:destination_card");
        out = run("give minecraft:air", "use 496 64 0 up sneak", "data get block 496 64 0");
        assertTrue(out.contains("{Items:[{}]"), out);
        assertTrue(TestHost.count("belvatix:destination_card") == before + 1, out);
    }
}
