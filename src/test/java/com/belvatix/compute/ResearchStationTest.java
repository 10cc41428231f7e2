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
 * A compute array with compute and cooling modules sends its compute over optical cable to a research station, which
 * studies an LuV motor and writes the ZPM motor's research onto a data stick.
 */
class ResearchStationTest {
    @Test
    void computeOverOpticalCableWritesResearch() {
        MultiblockPattern station = MachineMultiblocks.RESEARCH_STATION_PATTERN.get();
        MultiblockPattern array = MachineMultiblocks.COMPUTE_ARRAY_PATTERN.get();
        Built.keepingInventory(() -> {
            // The station at 1650 and the array at 1660, each with an optical port in the back wall at y 64.
            Built.build(station, 1650, "1 1 2", "belvatix:optical_port", "0 0 2", "belvatix:lv_energy_hatch",
                    "0 0 3", "belvatix:creative_energy_source", "2 0 2", "belvatix:self_servicing_maintenance_port");
            Built.build(array, 1660, "2 0 2", "belvatix:optical_port", "4 1 2", "belvatix:hv_energy_hatch",
                    "4 1 3", "belvatix:creative_energy_source", "0 0 2", "belvatix:self_servicing_maintenance_port");
            String source = Built.at(array, 1660, 4, 1, 3);
            List<String> lines = new ArrayList<>(List.of("give minecraft:air", "use " + source + " up", "use " + source + " up"));
            for (int x = 1650; x <= 1660; x++) lines.add("setblock " + x + " 64 3 belvatix:optical_cable");
            // ZPM research asks 32 CU a tick: two advanced modules, and three air coolers for their heat.
            for (String module : new String[] {"advanced_compute 1 1", "advanced_compute 2 1", "air_cooling 3 1", "air_cooling 1 2",
                    "air_cooling 2 2"}) {
                String[] m = module.split(" ");
                lines.addAll(List.of("give belvatix:" + m[0] + "_module",
                        "use " + Built.at(array, 1660, Integer.parseInt(m[1]), Integer.parseInt(m[2]), 0) + " north"));
            }
            lines.addAll(List.of("item replace block 1650 64 0 container.0 with belvatix:luv_motor 1",
                    "item replace block 1650 64 0 container.1 with belvatix:data_stick 1", "tick step 400",
                    "data get block 1650 64 0"));
            String out = run(lines.toArray(String[]::new));
            assertTrue(out.contains("{id:\"belvatix:data_stick\",components:{belvatix:research_list:[\"belvatix:zpm_motor\"]}}]"), out);
        });
    }
}
