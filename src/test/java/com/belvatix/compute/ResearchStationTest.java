package com.belvatix.compute;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.Built;
import com.belvatix.multiblock.MultiblockPattern;
import com.belvatix.registry.MachineMultiblocks;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A compute array with a compute and a cooling module sends its compute over optical cable to a research station,
 * which writes a tin ingot's research onto a data stick.
 */
class ResearchStationTest {
    @Test
    void computeOverOpticalCableWritesResearch() {
        MultiblockPattern station = MachineMultiblocks.RESEARCH_STATION_PATTERN.get();
        MultiblockPattern array = MachineMultiblocks.COMPUTE_ARRAY_PATTERN.get();
        Built.keepingInventory(() -> {
            // The station at 1650 and the array at 1660, each with an optical port in the back wall at y 64.
            Built.build(station, 1650, "1 1 2", "belvatix:optical_port", "0 0 2", "belvatix:lv_energy_hatch",
                    "0 0 3", "belvatix:creative_energy_source", "2 0 2", "belvatix:maintenance_port");
            Built.build(array, 1660, "2 0 2", "belvatix:optical_port", "4 1 2", "belvatix:lv_energy_hatch",
                    "4 1 3", "belvatix:creative_energy_source", "0 0 2", "belvatix:maintenance_port");
            List<String> lines = new ArrayList<>();
            for (int x = 1650; x <= 1660; x++) lines.add("setblock " + x + " 64 3 belvatix:optical_cable");
            lines.addAll(List.of("give belvatix:basic_compute_module", "use " + Built.at(array, 1660, 1, 1, 0) + " north",
                    "give belvatix:air_cooling_module", "use " + Built.at(array, 1660, 2, 1, 0) + " north",
                    "item replace block 1650 64 0 container.0 with belvatix:tin_ingot 1",
                    "item replace block 1650 64 0 container.1 with belvatix:data_stick 1", "tick step 400",
                    "data get block 1650 64 0"));
            String out = run(lines.toArray(String[]::new));
            assertTrue(out.contains("{id:\"belvatix:data_stick\",components:{belvatix:research_list:[\"belvatix:tin_ingot\"]}}]"), out);
        });
    }
}
