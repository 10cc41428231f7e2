/*
 * Builds a space elevator structure by command at x 35010 and anchors a station in orbit at 35100
 * with a station core. It then returns to the overworld, places the elevator controller and reads
 * its status after 40 ticks. The expected status, 0 of 0 modules working, means the elevator runs
 * with no modules fitted. The finally block sends the player back to 0 64 0 even if a step throws.
 */
package com.belvatix.space;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.KeptPockets;
import com.belvatix.TestHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** A space elevator placed by the player who anchored a station in orbit finds the station and runs. */
@ExtendWith(KeptPockets.class)
class SpaceElevatorLinkTest {
    @Test
    void elevatorFindsItsPlacersStation() {
        int x = 35010;
        try {
            // The floor round the controller's place, a UV hatch fed from behind, the ports and the tether.
            for (int dx = -2; dx <= 2; dx++)
                for (int z = 0; z <= 4; z++)
                    if (dx != 0 || z != 0) run("setblock " + (x + dx) + " 70 " + z + " belvatix:elevator_base_casing");
            // A step of 4 picks only the corners, dx -2 and 2 at z 0 and 4, for one-block pillars
            // at y 71.
            for (int dx = -2; dx <= 2; dx += 4)
                for (int z = 0; z <= 4; z += 4) run("setblock " + (x + dx) + " 71 " + z + " belvatix:elevator_base_casing");
            // The tether is a 15-block column, y 71 to 85, at the floor's centre z 2. It is capped
            // by four casings around it at y 85.
            for (int y = 71; y <= 85; y++) run("setblock " + x + " " + y + " 2 belvatix:orbital_tether");
            // The stone at y 69 under the gap left in the floor is what the elevator item is used
            // on, so the controller lands at y 70.
            run("setblock " + x + " 85 1 belvatix:elevator_base_casing", "setblock " + x + " 85 3 belvatix:elevator_base_casing",
                    "setblock " + (x - 1) + " 85 2 belvatix:elevator_base_casing", "setblock " + (x + 1) + " 85 2 belvatix:elevator_base_casing",
                    "setblock " + (x - 2) + " 70 4 belvatix:uv_energy_hatch", "setblock " + (x - 2) + " 70 5 belvatix:creative_energy_source",
                    "setblock " + x + " 69 0 minecraft:stone");
            // Seven uses step the creative source's setting.
            for (int i = 0; i < 7; i++) run("use " + (x - 2) + " 70 5 up");
            // The station is anchored before the elevator is placed, and the same player places
            // both.
            run("execute in belvatix:orbit run tp @s 35100.5 81 0.5", "setblock 35100 79 0 belvatix:station_plating",
                    "give belvatix:station_core", "use 35100 79 0 up",
                    "execute in minecraft:overworld run tp @s " + x + " 72 -3", "give belvatix:space_elevator", "use " + x + " 69 0 up");
            String out = run("tick step 40");
            SpaceElevatorBlockEntity elevator = TestHost.blockEntity(x, 70, 0);
            // The status text is appended to the failure message, so a mismatch shows what the
            // elevator reported.
            assertTrue(elevator.status().getString().equals("0 of 0 modules working"), elevator.status().getString() + out);
        } finally {
            run("execute in minecraft:overworld run tp @s 0 64 0");
        }
    }
}
