package com.belvatix.bio;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.Built;
import com.belvatix.TestHost;
import com.belvatix.blockentity.hatch.FluidHatchBlockEntity;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.ModFluids;
import com.belvatix.multiblock.MultiblockPattern;

import org.junit.jupiter.api.Test;

/** Formed and powered, the bacterial vat ferments biomass with a yeast culture into ethanol and carbon dioxide. */
class BacterialVatTest {
    @Test
    void yeastFermentsBiomassIntoEthanol() {
        MultiblockPattern vat = BioBlocks.BACTERIAL_VAT_PATTERN.get();
        int x = 1602;
        Built.build(vat, x, "0 0 2", "belvatix:ev_energy_hatch", "1 0 2", "belvatix:input_hatch",
                "2 0 2", "belvatix:output_hatch", "1 0 1", "belvatix:output_hatch", "2 0 1", "belvatix:input_bus",
                "0 0 3", "belvatix:creative_energy_source");
        String source = Built.at(vat, x, 0, 0, 3);
        run("use " + source + " up", "use " + source + " up", "use " + source + " up",
                "item replace block " + Built.at(vat, x, 2, 0, 1) + " container.0 with belvatix:yeast_culture 1");
        String[] in = Built.at(vat, x, 1, 0, 2).split(" ");
        FluidHatchBlockEntity hatch = TestHost.blockEntity(Integer.parseInt(in[0]), Integer.parseInt(in[1]), Integer.parseInt(in[2]));
        hatch.tank().fill(ModFluids.get(FluidKind.BIOMASS), 2000);
        String out = run("tick step 350", "data get block " + Built.at(vat, x, 2, 0, 2), "data get block " + Built.at(vat, x, 1, 0, 1),
                "data get block " + Built.at(vat, x, 1, 0, 2));
        assertTrue(out.contains("belvatix:ethanol"), out);
        assertTrue(out.contains("belvatix:carbon_dioxide"), out);
    }
}
