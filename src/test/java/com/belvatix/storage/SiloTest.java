/*
 * Builds a three-by-three-by-three silo with a core at its centre, a controller on its west side
 * and a valve on its east side. A pipeline of inlet, pipe and west-facing outlet then runs east
 * from the valve. After 41 ticks a water bucket is poured into the inlet, and five ticks later the
 * controller's block data must show 1000 of water.
 */
package com.belvatix.storage;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** A bucket of water poured into a fluid pipeline inlet reaches a formed one-core silo through its valve. */
class SiloTest {
    @Test
    void waterReachesTheSiloThroughItsValve() {
        List<String> lines = new ArrayList<>();
        // The loops lay full layers at y 70 and y 72. At y 71 they leave the z 1 row open, which
        // the next commands fill.
        for (int x = 460; x <= 462; x++) {
            for (int z = 0; z <= 2; z++) {
                lines.add("setblock " + x + " 70 " + z + " belvatix:silo_casing");
                lines.add("setblock " + x + " 72 " + z + " belvatix:silo_casing");
                if (z != 1) lines.add("setblock " + x + " 71 " + z + " belvatix:silo_casing");
            }
        }
        // Along x on row y 71, z 1 the order is controller 460, core 461, valve 462, outlet 463
        // facing west into the valve, pipe 464, then inlet 465.
        lines.addAll(List.of("setblock 461 71 1 belvatix:silo_core_1", "setblock 460 71 1 belvatix:fluid_silo_controller",
                "setblock 462 71 1 belvatix:silo_valve", "setblock 465 71 1 belvatix:fluid_pipeline_inlet",
                "setblock 464 71 1 belvatix:fluid_pipeline", "setblock 463 71 1 belvatix:fluid_pipeline_outlet[facing=west]",
                // The valve finds its silo within 40 ticks.
                "tick step 41", "give minecraft:water_bucket", "use 465 71 1 up", "tick step 5", "data get block 460 71 1"));
        // The output ends with the controller's block data, printed by the last command.
        String out = run(lines.toArray(String[]::new));
        // The controller's first fluid slot must hold water with an amount of 1000, one bucket.
        assertTrue(out.contains("{fluid_0:\"minecraft:water\",amount_0:1000L"), out);
    }
}
