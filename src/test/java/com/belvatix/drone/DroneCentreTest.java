package com.belvatix.drone;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** A drone centre placed by the player is theirs, and a monitor card bound to a multiblock controller links it. */
class DroneCentreTest {
    @Test
    void boundCardLinksAController() {
        String out = run("setblock 476 63 4 minecraft:stone", "give belvatix:drone_centre", "use 476 63 4 up",
                "setblock 478 64 4 belvatix:thermal_boiler", "give belvatix:monitor_link_card", "use 478 64 4 up sneak",
                "use 476 64 4 up", "data get block 476 64 4");
        assertTrue(out.contains("[overlay] Linked "), out);
        assertTrue(out.contains("owner_name:\"Player\"") && out.contains("links:[[478, 64, 4]]"), out);
    }
}
