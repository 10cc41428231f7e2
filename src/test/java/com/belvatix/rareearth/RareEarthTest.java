package com.belvatix.rareearth;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.Built;
import com.belvatix.fluid.FluidKind;
import com.belvatix.multiblock.MultiblockPattern;

import org.junit.jupiter.api.Test;

/**
 * The lanthanide plants, formed and EV-powered: the acid digester digests monazite in sulfuric acid, the leaching vat
 * leaches it into sulfate liquor, and the extraction cascade loads extractant from nitrate solution.
 */
class RareEarthTest {
    /**
     * Builds a 3-wide plant {@code depth} deep at x: in its floor's back row an EV energy hatch (fed from behind), an
     * input hatch holding {@code amount} of {@code fluid} and an output hatch, beside them a maintenance port and an
     * input bus; returns what the output hatch holds after {@code ticks}.
     */
    private static String runPlant(MultiblockPattern plant, int x, int depth, FluidKind fluid, int amount, String item, int ticks) {
        int back = depth - 1;
        Built.build(plant, x, "0 0 " + back, "belvatix:ev_energy_hatch", "0 0 " + depth, "belvatix:creative_energy_source",
                "1 0 " + back, "belvatix:input_hatch", "2 0 " + back, "belvatix:output_hatch",
                "2 0 " + (back - 1), "belvatix:maintenance_port", "0 0 " + (back - 1), "belvatix:input_bus");
        String source = Built.at(plant, x, 0, 0, depth);
        run("use " + source + " up", "use " + source + " up", "use " + source + " up");
        if (item != null) run("item replace block " + Built.at(plant, x, 0, 0, back - 1) + " container.0 with " + item + " 1");
        Built.fill(Built.at(plant, x, 1, 0, back), fluid, amount);
        return run("tick step " + ticks, "data get block " + Built.at(plant, x, 2, 0, back));
    }

    @Test
    void acidDigesterDigestsMonazite() {
        String out = runPlant(RareEarthBlocks.DIGESTER_PATTERN.get(), 1640, 3, FluidKind.SULFURIC_ACID, 1000, "belvatix:monazite_dust", 450);
        assertTrue(out.contains("fluid:\"belvatix:monazite_sulfate_solution\",amount:1000}"), out);
    }

    @Test
    void leachingVatLeachesMonazite() {
        String out = runPlant(RareEarthBlocks.LEACHING_VAT_PATTERN.get(), 1605, 3, FluidKind.SULFURIC_ACID, 500, "belvatix:monazite_dust", 450);
        assertTrue(out.contains("fluid:\"belvatix:lanthanide_sulfate_liquor\",amount:500}"), out);
    }

    @Test
    void extractionCascadeLoadsExtractant() {
        String out = runPlant(RareEarthBlocks.CASCADE_PATTERN.get(), 1625, 5, FluidKind.LANTHANIDE_NITRATE_SOLUTION, 1000, null, 300);
        assertTrue(out.contains("fluid:\"belvatix:loaded_extractant\",amount:1000}"), out);
    }
}
