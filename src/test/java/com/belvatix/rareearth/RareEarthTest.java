package com.belvatix.rareearth;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.Built;
import com.belvatix.KeptPockets;
import com.belvatix.TestHost;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.ModFluids;
import com.belvatix.multiblock.MultiblockPattern;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The lanthanide plants, formed and EV-powered, as the guide's rare earth chapter gives them: the acid digester bakes
 * monazite in sulfuric acid into a cake on Kanthal coils, the leaching vat stirs the cake into sulfate liquor and
 * leaves thorium behind, and the extraction cascade parts nitrate solution with extractant into raffinate and loaded
 * extractant; a chemical reactor makes phosphoric acid from tricalcium phosphate dust and sulfuric acid, and the next
 * one the extractant from it and ethanol.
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

    /** Pours fluid into the machine at (x, 64, z) as a pipe would. */
    private static void pour(int x, int z, FluidKind kind, int amount) {
        var tank = TestHost.level().getCapability(Capabilities.Fluid.BLOCK, new BlockPos(x, 64, z), Direction.UP);
        try (Transaction tx = Transaction.openRoot()) {
            tank.insert(FluidResource.of(ModFluids.get(kind)), amount, tx);
            tx.commit();
        }
    }

    @Test
    void phosphateDustAndSulfuricAcidMakeTheExtractant() {
        // The acid reactor pushes out of its back into the HV reactor south of it.
        run("setblock 82070 65 0 belvatix:creative_energy_source", "setblock 82070 64 0 belvatix:lv_chemical_reactor[facing=north]",
                "setblock 82070 65 1 belvatix:creative_energy_source", "use 82070 65 1 up", "use 82070 65 1 up",
                "setblock 82070 64 1 belvatix:hv_chemical_reactor[facing=north]",
                "item replace block 82070 64 0 container.0 with belvatix:tricalcium_phosphate_dust 1");
        pour(82070, 0, FluidKind.SULFURIC_ACID, 1000);
        pour(82070, 1, FluidKind.ETHANOL, 2000);
        String out = run("tick step 400", "data get block 82070 64 1");
        assertTrue(out.contains("output_a_fluid:\"belvatix:organophosphate_extractant\",output_a_amount:1000"), out);
    }
}
