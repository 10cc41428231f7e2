package com.belvatix.energy;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.KeptPockets;
import com.belvatix.TestHost;
import com.belvatix.blockentity.hatch.EnergyHatchBlockEntity;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * An active transformer moves EU from its energy hatch into a laser source hatch, which beams it through laser
 * tunnels into a laser target hatch facing back; a tunnel on the wrong axis breaks the beam.
 */
@ExtendWith(KeptPockets.class)
class LaserTest {
    @Test
    void laserBeamsThroughTunnelsIntoTargetHatch() {
        List<String> lines = new ArrayList<>();
        for (int x = 1012; x <= 1014; x++) {
            for (int y = 80; y <= 82; y++) {
                for (int z = 0; z <= 2; z++) lines.add("setblock " + x + " " + y + " " + z + " belvatix:substation_casing");
            }
        }
        lines.addAll(List.of("setblock 1013 81 1 belvatix:active_transformer_coil",
                "setblock 1013 81 0 belvatix:active_transformer[facing=north]",
                "setblock 1012 81 1 belvatix:iv_energy_hatch[facing=west]",
                "setblock 1014 81 1 belvatix:iv_laser_source_hatch_256a[facing=east]",
                "setblock 1015 81 1 belvatix:laser_tunnel[axis=x]", "setblock 1016 81 1 belvatix:laser_tunnel[axis=z]",
                "setblock 1017 81 1 belvatix:laser_tunnel[axis=x]",
                "setblock 1018 81 1 belvatix:iv_laser_target_hatch_256a[facing=west]",
                // A creative source set to IV (LV, then four steps) feeds the energy hatch.
                "setblock 1011 81 1 belvatix:creative_energy_source", "use 1011 81 1 up", "use 1011 81 1 up",
                "use 1011 81 1 up", "use 1011 81 1 up", "tick step 40"));
        String out = run(lines.toArray(String[]::new));
        EnergyHatchBlockEntity target = TestHost.blockEntity(1018, 81, 1);
        assertEquals(0, target.energy(), out);

        run("setblock 1016 81 1 belvatix:laser_tunnel[axis=x]", "tick step 40", "setblock 1011 81 1 minecraft:air");
        assertTrue(target.energy() >= 30 * VoltageTier.IV.voltage, "beamed " + target.energy());
    }
}
