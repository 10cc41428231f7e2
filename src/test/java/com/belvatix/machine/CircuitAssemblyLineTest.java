package com.belvatix.machine;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.Built;
import com.belvatix.fluid.FluidKind;
import com.belvatix.multiblock.MultiblockPattern;
import com.belvatix.registry.MachineMultiblocks;

import org.junit.jupiter.api.Test;

/**
 * The Circuit Assembly Line builds 16 of the Circuit Assembler's basic circuit runs at once once a Scanner has written
 * the circuit's research onto a card in its input (kept), as the guide says; the old placeholder input, 2 basic circuits
 * and 2 fine copper wire, makes nothing.
 */
class CircuitAssemblyLineTest {
    @Test
    void scannedResearchLetsTheLineBuildBasicCircuits() {
        MultiblockPattern line = MachineMultiblocks.pattern(IndustrialKind.CIRCUIT_LINE);
        int x = 83500;
        Built.build(line, x, "0 0 4", "belvatix:iv_energy_hatch", "0 0 5", "belvatix:creative_energy_source",
                "1 0 4", "belvatix:input_hatch", "2 0 4", "belvatix:output_bus", "3 0 4", "belvatix:hv_input_bus",
                "4 0 4", "belvatix:self_servicing_maintenance_port",
                // The scanner pushes the card it writes out of its back into the input bus.
                "3 0 5", "belvatix:lv_scanner[facing=south]", "3 0 6", "belvatix:creative_energy_source");
        String source = Built.at(line, x, 0, 0, 5), bus = Built.at(line, x, 3, 0, 4), scanner = Built.at(line, x, 3, 0, 5);
        String output = "data get block " + Built.at(line, x, 2, 0, 4);
        Built.fill(Built.at(line, x, 1, 0, 4), FluidKind.SOLDERING_ALLOY, 1152);
        String out = run("use " + source + " up", "use " + source + " up", "use " + source + " up", "use " + source + " up",
                "tick step 25", "item replace block " + bus + " container.1 with belvatix:basic_circuit 2",
                "item replace block " + bus + " container.2 with belvatix:fine_copper_wire 2", "tick step 100", output);
        assertTrue(!out.contains("good_circuit"), out);
        out = run("item replace block " + scanner + " container.0 with belvatix:basic_circuit 1",
                "item replace block " + scanner + " container.1 with belvatix:data_stick 1", "tick step 150",
                "item replace block " + bus + " container.4 with belvatix:circuit_board 16",
                "item replace block " + bus + " container.5 with belvatix:resistor 32",
                "item replace block " + bus + " container.6 with belvatix:tin_cable 32",
                "item replace block " + bus + " container.7 with minecraft:redstone 16", "tick step 50", output,
                "data get block " + bus);
        assertTrue(out.contains("{id:\"belvatix:basic_circuit\",count:32}"), out);
        assertTrue(out.contains("{id:\"belvatix:data_stick\",components:{belvatix:research:\"belvatix:basic_circuit\"}}"), out);
    }
}
