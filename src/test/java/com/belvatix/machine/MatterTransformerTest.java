/*
 * A matter-transformer multiblock is built at a far x offset, fitted with a UHV energy hatch,
 * buses, an input hatch and a maintenance port, and powered by a creative source. Lead dust and
 * strange matter go in, the world is ticked, and the output bus's block data is searched for the
 * bismuth stack.
 */
package com.belvatix.machine;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.Built;
import com.belvatix.fluid.FluidKind;
import com.belvatix.multiblock.MultiblockPattern;
import com.belvatix.registry.MachineMultiblocks;

import org.junit.jupiter.api.Test;

/** A UHV-powered matter transformer transmutes 16 lead dust into 16 bismuth dust for 250 mB of strange matter. */
class MatterTransformerTest {
    @Test
    void leadBecomesBismuth() {
        MultiblockPattern tower = MachineMultiblocks.pattern(IndustrialKind.MATTER_TRANSFORMER);
        // The large x offset keeps this structure apart from those that other tests build.
        int x = 35050;
        Built.keepingInventory(() -> {
            Built.build(tower, x, "0 0 4", "belvatix:uhv_energy_hatch", "0 0 5", "belvatix:creative_energy_source",
                    "1 0 4", "belvatix:input_bus", "2 0 4", "belvatix:input_hatch", "3 0 4", "belvatix:output_bus",
                    "4 0 4", "belvatix:self_servicing_maintenance_port");
            String source = Built.at(tower, x, 0, 0, 5);
            // Each use steps the creative source one tier above LV, so eight uses bring it from LV
            // up to UHV to match the energy hatch.
            for (int i = 0; i < 8; i++) run("use " + source + " up");
            Built.fill(Built.at(tower, x, 2, 0, 4), FluidKind.STRANGE_MATTER, 250);
            // The ingredients go in last, after power and fluid are ready, and 1250 ticks give the
            // recipe time to finish.
            String out = run("item replace block " + Built.at(tower, x, 1, 0, 4) + " container.0 with belvatix:lead_dust 16",
                    "tick step 1250", "data get block " + Built.at(tower, x, 3, 0, 4));
            assertTrue(out.contains("{id:\"belvatix:bismuth_dust\",count:16}"), out);
        });
    }
}
