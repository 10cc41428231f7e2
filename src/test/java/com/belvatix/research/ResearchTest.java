package com.belvatix.research;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.Built;
import com.belvatix.TestHost;
import com.belvatix.multiblock.Multiblocks;
import com.belvatix.multiblock.MultiblockPattern;
import com.belvatix.registry.MachineRegistries;

import java.util.List;

import org.junit.jupiter.api.Test;

/** An assembly line runs a recipe that needs a research only while a data stick holding it sits in its Data Access Hatch. */
class ResearchTest {
    @Test
    void assemblyLineRunsWithTheResearchInItsDataAccessHatch() {
        MultiblockPattern line = Multiblocks.ASSEMBLY_LINE;
        int x = 1664;
        Built.keepingInventory(() -> {
            Built.build(line, x, "0 0 4", "belvatix:iv_energy_hatch", "0 0 5", "belvatix:creative_energy_source",
                    "0 0 1", "belvatix:input_bus", "2 0 1", "belvatix:output_bus", "2 0 4", "belvatix:maintenance_port",
                    "1 0 4", "belvatix:data_access_hatch");
            String source = Built.at(line, x, 0, 0, 5), output = Built.at(line, x, 2, 0, 1);
            run("use " + source + " up", "use " + source + " up", "use " + source + " up", "use " + source + " up",
                    "item replace block " + Built.at(line, x, 0, 0, 1) + " container.0 with belvatix:tin_ingot 4");
            String out = run("tick step 200", "data get block " + output);
            assertTrue(!out.contains("belvatix:tin_plate"), out);
            run("give belvatix:data_stick");
            TestHost.player().getMainHandItem().set(MachineRegistries.RESEARCH_LIST.get(), List.of("belvatix:tin_ingot"));
            out = run("use " + Built.at(line, x, 1, 0, 4) + " up", "tick step 200", "data get block " + output);
            assertTrue(out.contains("{id:\"belvatix:tin_plate\",count:4}"), out);
        });
    }
}
