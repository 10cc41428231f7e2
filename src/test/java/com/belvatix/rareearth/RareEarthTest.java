package com.belvatix.rareearth;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.Built;
import com.belvatix.KeptPockets;
import com.belvatix.fluid.FluidKind;
import com.belvatix.multiblock.MultiblockPattern;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The lanthanide plants, formed and EV-powered, as the guide's rare earth chapter gives them: the acid digester bakes
 * monazite in sulfuric acid into a cake on Kanthal coils, the leaching vat stirs the cake into sulfate liquor and
 * leaves thorium behind, and the extraction cascade parts nitrate solution with extractant into raffinate and loaded
 * extractant.
 */
@ExtendWith(KeptPockets.class)
class RareEarthTest {
    /**
     * Builds a 3-wide plant {@code depth} deep at x: in its floor's back row an EV energy hatch (fed from behind), an
     * input hatch and an output hatch, beside them a maintenance port and an input bus, an output bus beside the
     * controller, and {@code more} swaps.
     */
    private static void build(MultiblockPattern plant, int x, int depth, String... more) {
        int back = depth - 1;
        List<String> swaps = new ArrayList<>(List.of("0 0 " + back, "belvatix:ev_energy_hatch", "0 0 " + depth,
                "belvatix:creative_energy_source", "1 0 " + back, "belvatix:input_hatch", "2 0 " + back,
                "belvatix:output_hatch", "2 0 " + (back - 1), "belvatix:maintenance_port", "0 0 " + (back - 1),
                "belvatix:input_bus", "2 0 0", "belvatix:output_bus"));
        swaps.addAll(List.of(more));
        Built.build(plant, x, swaps.toArray(String[]::new));
        String source = Built.at(plant, x, 0, 0, depth);
        run("use " + source + " up", "use " + source + " up", "use " + source + " up");
    }

    @Test
    void acidDigesterBakesMonaziteOnKanthalCoils() {
        MultiblockPattern digester = RareEarthBlocks.DIGESTER_PATTERN.get();
        int x = 35070;
        List<String> coils = new ArrayList<>();
        for (String spot : List.of("0 1 0", "1 1 0", "2 1 0", "0 1 1", "2 1 1", "0 1 2", "1 1 2", "2 1 2"))
            coils.addAll(List.of(spot, "belvatix:kanthal_coil"));
        build(digester, x, 3, coils.toArray(String[]::new));
        Built.fill(Built.at(digester, x, 1, 0, 2), FluidKind.SULFURIC_ACID, 1000);
        String out = run("item replace block " + Built.at(digester, x, 0, 0, 1) + " container.0 with belvatix:monazite_dust 1",
                "tick step 450", "data get block " + Built.at(digester, x, 2, 0, 0));
        assertTrue(out.contains("{id:\"belvatix:sulfated_monazite_cake\"}"), out);
    }

    @Test
    void leachingVatStirsTheCakeIntoLiquor() {
        MultiblockPattern vat = RareEarthBlocks.LEACHING_VAT_PATTERN.get();
        int x = 35080;
        build(vat, x, 3);
        String out = run("give minecraft:water_bucket", "use " + Built.at(vat, x, 1, 0, 2) + " up",
                "item replace block " + Built.at(vat, x, 0, 0, 1) + " container.0 with belvatix:sulfated_monazite_cake 1",
                "tick step 450", "data get block " + Built.at(vat, x, 2, 0, 2), "data get block " + Built.at(vat, x, 2, 0, 0));
        assertTrue(out.contains("fluid:\"belvatix:lanthanide_sulfate_liquor\",amount:1000}"), out);
        assertTrue(out.contains("{id:\"belvatix:small_thorium_dust\",count:2}"), out);
    }

    @Test
    void extractionCascadePartsTheSolution() {
        MultiblockPattern cascade = RareEarthBlocks.CASCADE_PATTERN.get();
        int x = 35090;
        build(cascade, x, 5, "1 0 3", "belvatix:input_hatch", "1 0 2", "belvatix:output_hatch");
        Built.fill(Built.at(cascade, x, 1, 0, 4), FluidKind.LANTHANIDE_NITRATE_SOLUTION, 1000);
        Built.fill(Built.at(cascade, x, 1, 0, 3), FluidKind.ORGANOPHOSPHATE_EXTRACTANT, 100);
        String out = run("tick step 450", "data get block " + Built.at(cascade, x, 2, 0, 4), "data get block " + Built.at(cascade, x, 1, 0, 2));
        assertTrue(out.contains("fluid:\"belvatix:light_lanthanide_raffinate\",amount:500}"), out);
        assertTrue(out.contains("fluid:\"belvatix:loaded_extractant\",amount:600}"), out);
    }
}
