/*
 * Each test builds a bacterial vat from its pattern at its own x, powers it through a creative
 * energy source, puts inputs straight into hatch tanks or bus slots, then ticks the level and
 * reads hatch contents from the `data get block` output. The first test gives the vat biomass and
 * a yeast culture and looks for both product fluids. The second grows the culture in an HV culture
 * vat beside the input bus and checks that the output hatch holds an exact amount of ammonia.
 */
package com.belvatix.bio;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.Built;
import com.belvatix.TestHost;
import com.belvatix.blockentity.hatch.FluidHatchBlockEntity;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.ModFluids;
import com.belvatix.multiblock.MultiblockPattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.Test;

/**
 * Formed and powered, the bacterial vat ferments biomass with a yeast culture into ethanol and carbon dioxide, and fixes
 * ammonia with the nitrogen-fixing culture that a culture vat grows from bone meal and seeds in growth medium.
 */
class BacterialVatTest {
    @Test
    void yeastFermentsBiomassIntoEthanol() {
        MultiblockPattern vat = BioBlocks.BACTERIAL_VAT_PATTERN.get();
        // This x keeps the vat well away from the other test's vat at 82120.
        int x = 1602;
        // Arguments after x come in pairs: a "dx dy dz" offset inside the pattern, then the block
        // placed there. The source sits at 0 0 3, right behind the energy hatch at 0 0 2.
        Built.build(vat, x, "0 0 2", "belvatix:ev_energy_hatch", "1 0 2", "belvatix:input_hatch",
                "2 0 2", "belvatix:output_hatch", "1 0 1", "belvatix:output_hatch", "2 0 1", "belvatix:input_bus",
                "0 0 3", "belvatix:creative_energy_source");
        // Built.at turns a pattern offset into a "x y z" world position string that can be spliced
        // into commands.
        String source = Built.at(vat, x, 0, 0, 3);
        // Three uses of the source go with the EV hatch, matching the counts in the other tests:
        // none for LV, one for MV and two for HV.
        run("use " + source + " up", "use " + source + " up", "use " + source + " up",
                "item replace block " + Built.at(vat, x, 2, 0, 1) + " container.0 with belvatix:yeast_culture 1");
        // The position string is split and parsed so the hatch's block entity can be fetched and
        // filled directly.
        String[] in = Built.at(vat, x, 1, 0, 2).split(" ");
        FluidHatchBlockEntity hatch = TestHost.blockEntity(Integer.parseInt(in[0]), Integer.parseInt(in[1]), Integer.parseInt(in[2]));
        // Filling the tank object directly puts 2000 units of biomass in with no pipe or bucket.
        hatch.tank().fill(ModFluids.get(FluidKind.BIOMASS), 2000);
        // All three hatches are dumped into one output, so each check below passes whichever hatch
        // holds that fluid.
        String out = run("tick step 350", "data get block " + Built.at(vat, x, 2, 0, 2), "data get block " + Built.at(vat, x, 1, 0, 1),
                "data get block " + Built.at(vat, x, 1, 0, 2));
        assertTrue(out.contains("belvatix:ethanol"), out);
        assertTrue(out.contains("belvatix:carbon_dioxide"), out);
    }

    @Test
    void culturedNitrogenFixersMakeAmmonia() {
        MultiblockPattern vat = BioBlocks.BACTERIAL_VAT_PATTERN.get();
        int x = 82120;
        Built.build(vat, x, "0 0 2", "belvatix:ev_energy_hatch", "1 0 2", "belvatix:input_hatch", "2 0 2", "belvatix:output_bus",
                "1 0 1", "belvatix:output_hatch", "2 0 1", "belvatix:input_bus", "0 0 3", "belvatix:creative_energy_source");
        String source = Built.at(vat, x, 0, 0, 3);
        // The culture vat, west of the input bus, pushes what it grows out of its back into the bus.
        run("use " + source + " up", "use " + source + " up", "use " + source + " up",
                "setblock 82118 62 1 belvatix:creative_energy_source", "use 82118 62 1 up", "use 82118 62 1 up",
                "setblock 82118 63 1 belvatix:hv_culture_vat[facing=west]",
                "item replace block 82118 63 1 container.0 with minecraft:bone_meal 1",
                "item replace block 82118 63 1 container.1 with minecraft:wheat_seeds 1");
        // The culture vat takes fluid through its top face.
        var tank = TestHost.level().getCapability(Capabilities.Fluid.BLOCK, new BlockPos(82118, 63, 1), Direction.UP);
        // The insert only takes effect if the transaction is committed before the try block closes
        // it.
        try (Transaction tx = Transaction.openRoot()) {
            tank.insert(FluidResource.of(ModFluids.get(FluidKind.GROWTH_MEDIUM)), 100, tx);
            tx.commit();
        }
        // Built.fill reaches the input hatch by its offset, unlike the direct tank fill in the
        // first test.
        Built.fill(Built.at(vat, x, 1, 0, 2), FluidKind.BIOMASS, 500);
        String out = run("tick step 600", "data get block " + Built.at(vat, x, 1, 0, 1));
        // The amount must be exactly 250, because the closing brace has to follow it.
        assertTrue(out.contains("fluid:\"belvatix:ammonia\",amount:250}"), out);
    }
}
