package com.belvatix.nuclear;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.Built;
import com.belvatix.TestHost;

import org.junit.jupiter.api.Test;

/**
 * A pebble-bed reactor takes a fuel pebble from its input bus into the shaft and it heats the core: a uranium pebble
 * 512 HU a tick for 48000 ticks, as the pebble fuels data map and NuclearBalance have it.
 */
class PebbleBedReactorTest {
    @Test
    void pebblesHeatTheBed() {
        for (int y = 90; y <= 96; y++) {
            for (int z = 10; z <= 14; z++) {
                for (int x = 1320; x <= 1324; x++) {
                    boolean shaft = y > 90 && y < 96 && x > 1320 && x < 1324 && z > 10 && z < 14;
                    run("setblock " + x + " " + y + " " + z + " " + (shaft ? "minecraft:air" : "belvatix:pebble_bed_casing"));
                }
            }
        }
        run("setblock 1322 91 10 belvatix:pebble_bed_reactor[facing=north]", "setblock 1321 90 12 belvatix:input_bus",
                "setblock 1323 90 12 belvatix:output_bus", "setblock 1322 90 12 belvatix:self_servicing_maintenance_port",
                "item replace block 1321 90 12 container.0 with belvatix:uranium_fuel_pebble 1", "tick step 40");
        PebbleBedReactorBlockEntity reactor = TestHost.blockEntity(1322, 91, 10);
        assertTrue(reactor.structure().isFormed());
        Built.keepingInventory(() -> {
            String out = run("give minecraft:air", "use 1322 91 10 north", "data get block 1322 91 10");
            assertTrue(out.contains("Reactor running: 512 FU/t") && out.contains("pebble_left_0:479"), out);
        });
    }
}
