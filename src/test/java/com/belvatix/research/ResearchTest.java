/*
 * Checks the research gate on the assembly line from both sides. The machine is built and given
 * power, solder and its three item inputs, then run for 200 ticks with no research, then run again
 * after a data stick holding the research list is used on the Data Access Hatch. All building,
 * position lookup and fluid filling goes through the Built helper, and the whole body runs inside
 * Built.keepingInventory.
 */
package com.belvatix.research;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.Built;
import com.belvatix.TestHost;
import com.belvatix.fluid.FluidKind;
import com.belvatix.multiblock.Multiblocks;
import com.belvatix.multiblock.MultiblockPattern;
import com.belvatix.registry.MachineRegistries;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * An assembly line builds Fusion Coils (nichrome coils, a master circuit, tungstensteel plates and solder), a recipe that
 * needs a research, only while a data stick holding it sits in its Data Access Hatch.
 */
class ResearchTest {
    @Test
    void assemblyLineRunsWithTheResearchInItsDataAccessHatch() {
        MultiblockPattern line = Multiblocks.ASSEMBLY_LINE;
        int x = 1664;
        Built.keepingInventory(() -> {
            // Offsets are relative to the pattern placed at x. The creative source sits next to
            // the IV energy hatch, one step further along z.
            Built.build(line, x, "0 0 4", "belvatix:iv_energy_hatch", "0 0 5", "belvatix:creative_energy_source",
                    "0 0 1", "belvatix:input_bus", "2 0 1", "belvatix:output_bus", "2 0 4", "belvatix:maintenance_port",
                    "1 0 4", "belvatix:data_access_hatch", "2 0 2", "belvatix:input_hatch");
            // 576 units of soldering alloy go into the input hatch as the recipe's fluid input.
            Built.fill(Built.at(line, x, 2, 0, 2), FluidKind.SOLDERING_ALLOY, 576);
            String source = Built.at(line, x, 0, 0, 5), output = Built.at(line, x, 2, 0, 1), bus = Built.at(line, x, 0, 0, 1);
            // Four uses step the creative source's setting before the inputs go in. Bus slots 0, 1
            // and 2 then get 4 coils, 1 circuit and 4 plates.
            run("use " + source + " up", "use " + source + " up", "use " + source + " up", "use " + source + " up",
                    "item replace block " + bus + " container.0 with belvatix:nichrome_coil 4",
                    "item replace block " + bus + " container.1 with belvatix:master_circuit 1",
                    "item replace block " + bus + " container.2 with belvatix:tungstensteel_plate 4");
            // Without any research in the hatch, 200 ticks must leave no fusion coil in the output
            // bus.
            String out = run("tick step 200", "data get block " + output);
            assertTrue(!out.contains("belvatix:fusion_coil"), out);
            run("give belvatix:data_stick");
            // The research list component is set on the stick in hand, so the item already names
            // the fusion coil when it is used on the hatch.
            TestHost.player().getMainHandItem().set(MachineRegistries.RESEARCH_LIST.get(), List.of("belvatix:fusion_coil"));
            out = run("use " + Built.at(line, x, 1, 0, 4) + " up", "tick step 200", "data get block " + output);
            // The output bus data must show exactly 2 fusion coils after the second run.
            assertTrue(out.contains("{id:\"belvatix:fusion_coil\",count:2}"), out);
        });
    }
}
