/*
 * Builds a five-block cube of molten salt casing around a 3x3x3 graphite core and adds the
 * controller, two input hatches, two output hatches and a maintenance port. It fills one input
 * hatch with fuel salt and the other with coolant salt, then runs 40 ticks. The test then checks
 * that the structure formed, that hot coolant salt shows up in the output dumps, and that the
 * parsed temperature is above 800.
 */
package com.belvatix.nuclear;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.Built;
import com.belvatix.TestHost;
import com.belvatix.fluid.FluidKind;

import org.junit.jupiter.api.Test;

/** Fuel salt heats a molten salt reactor past the coolant's 800 K, and coolant salt carries the heat out hot. */
class MoltenSaltCoolantTest {
    @Test
    void fuelSaltHeatsPastTheCoolantsPoint() {
        for (int y = 80; y <= 84; y++)
            for (int z = 10; z <= 14; z++)
                for (int x = 35030; x <= 35034; x++) {
                    // The core is strictly inside on every axis (x 35031 to 35033, y 81 to 83, z
                    // 11 to 13), so the casing shell is one block thick all round.
                    boolean core = y > 80 && y < 84 && x > 35030 && x < 35034 && z > 10 && z < 14;
                    run("setblock " + x + " " + y + " " + z + " " + (core ? "belvatix:graphite_moderator" : "belvatix:molten_salt_casing"));
                }
        run("setblock 35032 81 10 belvatix:molten_salt_reactor[facing=north]", "setblock 35031 80 12 belvatix:input_hatch",
                "setblock 35031 80 11 belvatix:input_hatch", "setblock 35033 80 12 belvatix:output_hatch",
                "setblock 35033 80 11 belvatix:output_hatch", "setblock 35032 80 12 belvatix:maintenance_port");
        Built.fill("35031 80 12", FluidKind.URANIUM_FUEL_SALT, 1000);
        Built.fill("35031 80 11", FluidKind.COOLANT_SALT, 4000);
        // All four commands' output comes back as one string, which also serves as the failure
        // message for every assertion below.
        String out = run("tick step 40", "data get block 35032 81 10", "data get block 35033 80 11", "data get block 35033 80 12");
        MoltenSaltReactorBlockEntity reactor = TestHost.blockEntity(35032, 81, 10);
        assertTrue(reactor.structure().isFormed(), out);
        assertTrue(out.contains("belvatix:hot_coolant_salt"), out);
        // The greedy (?s).* makes the regex take the last kelvin:<number>d in the combined output.
        // If no such tag appears, replaceAll leaves the whole text and parseDouble throws.
        double kelvin = Double.parseDouble(out.replaceAll("(?s).*kelvin:([0-9.]+)d.*", "$1"));
        assertTrue(kelvin > 800, out);
    }
}
