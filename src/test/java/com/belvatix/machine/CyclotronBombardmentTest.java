/*
 * Builds the Particle Cyclotron multiblock from a base x, with energy, fluid, item and maintenance
 * parts at pattern offsets that Built.at turns into world coordinates. It steps the creative
 * source up with four uses and loads one lithium dust and 250 mB of hydrogen. After 250 ticks it
 * expects 250 mB of helium-3 in the output hatch. The whole run sits inside
 * Built.keepingInventory.
 */
package com.belvatix.machine;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.Built;
import com.belvatix.fluid.FluidKind;
import com.belvatix.multiblock.MultiblockPattern;
import com.belvatix.registry.MachineMultiblocks;

import org.junit.jupiter.api.Test;

/** The Particle Cyclotron runs the bombardments of CyclotronBalance: protons split lithium dust into helium-3 and helium. */
class CyclotronBombardmentTest {
    @Test
    void protonsSplitLithiumIntoHelium3() {
        MultiblockPattern cyclotron = MachineMultiblocks.pattern(IndustrialKind.PARTICLE_CYCLOTRON);
        int x = 5530;
        Built.keepingInventory(() -> {
            Built.build(cyclotron, x, "0 0 4", "belvatix:iv_energy_hatch", "0 0 5", "belvatix:creative_energy_source",
                    "1 0 4", "belvatix:input_hatch", "2 0 4", "belvatix:output_hatch", "3 0 4", "belvatix:input_bus",
                    "4 0 4", "belvatix:self_servicing_maintenance_port");
            String source = Built.at(cyclotron, x, 0, 0, 5);
            // Four uses step the creative source four tiers up, as the machine helper in
            // FluidMakingRecipesTest does with its steps count.
            run("use " + source + " up", "use " + source + " up", "use " + source + " up", "use " + source + " up",
                    "tick step 25", "item replace block " + Built.at(cyclotron, x, 3, 0, 4) + " container.0 with belvatix:lithium_dust 1");
            // Hydrogen goes into the input hatch at offset 1 0 4 after the dust is placed, so both
            // inputs are present before the 250-tick wait.
            Built.fill(Built.at(cyclotron, x, 1, 0, 4), FluidKind.HYDROGEN, 250);
            String out = run("tick step 250", "data get block " + Built.at(cyclotron, x, 2, 0, 4));
            assertTrue(out.contains("fluid:\"belvatix:helium_3\",amount:250"), out);
        });
    }
}
