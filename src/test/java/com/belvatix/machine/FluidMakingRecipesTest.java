/*
 * Places each machine beside a creative energy source, feeds it items by command and fluids
 * through pour, then advances time and searches the block data dump for the expected output fluid
 * and amount. The helpers must be called in that order. machine creates the block and steps up the
 * power, and pour needs the block to exist before it can get a fluid capability. after then ticks
 * and reads in one command run. Setups in a row sit 3 blocks apart in x, leaving a free block
 * between one machine and the next setup's source, so neighbouring setups don't touch.
 */
package com.belvatix.machine;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.ModFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.Test;

/**
 * The data recipes that make the fluids other machines burn or need: centrifuged fusion fuels and naquadah fuel, the
 * chemical reactor's acids, salts and rocket fuels, the fluid extractor's oils and berry juice, the brewery's broth and biomass.
 */
class FluidMakingRecipesTest {
    /** Pours fluid into the machine at (x, 64, z) as a pipe would. */
    private static void pour(int x, int z, Fluid fluid, int amount) {
        // The capability is requested on the UP face, as from a pipe above. The assertion fails
        // unless the machine accepts the whole amount, and commit keeps the insert.
        var tank = TestHost.level().getCapability(Capabilities.Fluid.BLOCK, new BlockPos(x, 64, z), Direction.UP);
        try (Transaction tx = Transaction.openRoot()) {
            assertEquals(amount, tank.insert(FluidResource.of(fluid), amount, tx));
            tx.commit();
        }
    }

    private static void pour(int x, int z, FluidKind kind, int amount) {
        // Resolves the kind to its registered fluid and pours it through the overload above.
        pour(x, z, ModFluids.get(kind), amount);
    }

    /** Places a machine at (x, 64, z) beside a creative energy source set {@code steps} tiers above LV. */
    private static void machine(int x, int z, String id, int steps) {
        run("setblock " + (x - 1) + " 64 " + z + " belvatix:creative_energy_source", "setblock " + x + " 64 " + z + " " + id,
                "give minecraft:air");
        // Each use steps the source one tier up. steps 1, 2 and 3 give MV, HV and EV for the mv,
        // hv and ev machines below.
        for (int i = 0; i < steps; i++) run("use " + (x - 1) + " 64 " + z + " up");
    }

    private static String after(int x, int z, int ticks) {
        // Ticking and the data dump share one run, so the returned text holds the block's state
        // after the given ticks.
        return run("tick step " + ticks, "data get block " + x + " 64 " + z);
    }

    @Test
    void centrifugeSplitsFusionAndNaquadahFuels() {
        machine(5501, 0, "belvatix:lv_centrifuge", 0);
        pour(5501, 0, FluidKind.HYDROGEN, 1000);
        String out = after(5501, 0, 220);
        // 1000 mB of hydrogen must yield 100 mB of deuterium within 220 ticks.
        assertTrue(out.contains("output_a_fluid:\"belvatix:deuterium\",output_a_amount:100"), out);

        machine(5504, 0, "belvatix:ev_centrifuge", 3);
        // The EV centrifuge sits 3 blocks east with its source stepped three tiers. 1000 mB of
        // naquadah solution splits into 900 fuel and 100 naquadria.
        pour(5504, 0, FluidKind.NAQUADAH_SOLUTION, 1000);
        out = after(5504, 0, 220);
        assertTrue(out.contains("output_a_fluid:\"belvatix:naquadah_fuel\",output_a_amount:900,"
                + "output_b_fluid:\"belvatix:naquadria\",output_b_amount:100"), out);
    }

    @Test
    void chemicalReactorMakesAcidSaltAndRocketFuel() {
        machine(5501, 3, "belvatix:lv_chemical_reactor", 0);
        run("item replace block 5501 64 3 container.0 with belvatix:sulfur_dust 1");
        // One sulfur dust with 3000 mB of oxygen gives 1000 mB of sulfuric acid.
        pour(5501, 3, FluidKind.OXYGEN, 3000);
        String out = after(5501, 3, 220);
        assertTrue(out.contains("output_a_fluid:\"belvatix:sulfuric_acid\",output_a_amount:1000"), out);

        machine(5504, 3, "belvatix:mv_chemical_reactor", 1);
        // Light fuel and hydrogen, 1000 mB each, go into the MV reactor and come out as 1000 mB of
        // rocket kerosene.
        pour(5504, 3, FluidKind.LIGHT_FUEL, 1000);
        pour(5504, 3, FluidKind.HYDROGEN, 1000);
        out = after(5504, 3, 220);
        assertTrue(out.contains("output_a_fluid:\"belvatix:rocket_kerosene\",output_a_amount:1000"), out);

        machine(5507, 3, "belvatix:hv_chemical_reactor", 2);
        // The HV reactor pairs one enriched uranium dust with 1000 mB of carrier salt to make 1000
        // mB of fuel salt.
        run("item replace block 5507 64 3 container.0 with belvatix:enriched_uranium_dust 1");
        pour(5507, 3, FluidKind.FLUORIDE_CARRIER_SALT, 1000);
        out = after(5507, 3, 220);
        assertTrue(out.contains("output_a_fluid:\"belvatix:uranium_fuel_salt\",output_a_amount:1000"), out);
    }

    @Test
    void extractorAndBreweryMakeOilsBiomassAndBroth() {
        // Each row pairs an input item with the fluid it presses into. Row i is placed at x = 5501
        // + 3i, so the rows land at 5501 and 5504.
        String[][] pressed = {{"minecraft:spruce_log", "pine_oil"}, {"belvatix:tallow", "lubricant"}};
        for (int i = 0; i < pressed.length; i++) {
            int x = 5501 + 3 * i;
            machine(x, 6, "belvatix:lv_fluid_extractor", 0);
            run("item replace block " + x + " 64 6 container.0 with " + pressed[i][0] + " 1");
            String out = after(x, 6, 100);
            assertTrue(out.contains("output_a_fluid:\"belvatix:" + pressed[i][1] + "\",output_a_amount:100"), out);
        }

        machine(5510, 6, "belvatix:lv_brewery", 0);
        run("item replace block 5510 64 6 container.0 with minecraft:rotten_flesh 1",
                "item replace block 5510 64 6 container.1 with minecraft:sugar 1");
        // One rotten flesh and one sugar in 1000 mB of distilled water must give 500 mB of broth
        // within 420 ticks.
        pour(5510, 6, FluidKind.DISTILLED_WATER, 1000);
        String out = after(5510, 6, 420);
        assertTrue(out.contains("output_a_fluid:\"belvatix:nutrient_broth\",output_a_amount:500"), out);

        // Algae steeps into biomass in a Brewery, as the guide says.
        machine(10501, 6, "belvatix:lv_brewery", 0);
        // No fluid is poured here: one algae alone must give 150 mB of biomass within 60 ticks.
        run("item replace block 10501 64 6 container.0 with belvatix:algae 1");
        out = after(10501, 6, 60);
        assertTrue(out.contains("output_a_fluid:\"belvatix:biomass\",output_a_amount:150"), out);
    }

    @Test
    void sweetBerriesPressIntoBerryJuiceOnCircuitOneWildBerriesTwoAtATime() {
        machine(70040, 0, "belvatix:lv_fluid_extractor", 0);
        run("item replace block 70040 64 0 container.0 with minecraft:sweet_berries 1");
        String out = after(70040, 0, 100);
        // With no programmed circuit, the berry stays in the input and no juice is made.
        assertTrue(!out.contains("berry_juice") && out.contains("minecraft:sweet_berries"), out);
        // Placing a programmed circuit in slot 1 lets the same berry press into 250 mB of juice.
        run("item replace block 70040 64 0 container.1 with belvatix:programmed_circuit");
        out = after(70040, 0, 100);
        assertTrue(out.contains("output_a_fluid:\"belvatix:berry_juice\",output_a_amount:250"), out);

        machine(70043, 0, "belvatix:lv_fluid_extractor", 0);
        // A fresh extractor with two mireberries and no circuit gives the same 250 mB.
        run("item replace block 70043 64 0 container.0 with belvatix:mireberries 2");
        out = after(70043, 0, 100);
        assertTrue(out.contains("output_a_fluid:\"belvatix:berry_juice\",output_a_amount:250"), out);
    }
}
