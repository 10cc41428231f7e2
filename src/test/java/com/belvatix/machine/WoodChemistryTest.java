/*
 * A pyrolyse oven, a distillation tower and a chemical reactor are built one after another along
 * x, each with its hatches, a maintenance port and a creative source stepped up once. Fluids go in
 * through the pour helper or the input bus, the world is ticked, and the output hatches' block
 * data is searched for the expected fluid and amount. The second test repeats the oven run with a
 * circuit that has not been stepped.
 */
package com.belvatix.machine;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.ModFluids;
import com.belvatix.multiblock.Multiblocks;
import com.belvatix.multiblock.Structures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The photoresist's solvents from wood: logs bake into pyroligneous liquor on circuit 3 (creosote on circuit 1), wood
 * vinegar distils into methanol and acetone, methanol over silver dust (kept) turns into formaldehyde. */
class WoodChemistryTest {
    @BeforeEach
    void emptyPockets() {
        // Structures empties the player's pockets before each test and refills them afterwards, so
        // commands such as give and use start with a known inventory.
        Structures.emptyPockets();
    }

    @AfterEach
    void refillPockets() {
        Structures.refillPockets();
    }

    /**
     * Inserts up to 1000 mB of the fluid through the block's fluid capability on its upper side.
     * The transaction must be committed, or the insertion is rolled back when the try block
     * closes. The amount actually accepted is not checked here.
     */
    private static void pour(int x, int y, int z, FluidKind kind) {
        var tank = TestHost.level().getCapability(Capabilities.Fluid.BLOCK, new BlockPos(x, y, z), Direction.UP);
        try (Transaction tx = Transaction.openRoot()) {
            tank.insert(FluidResource.of(ModFluids.get(kind)), 1000, tx);
            tx.commit();
        }
    }

    @Test
    void logsBecomeMethanolAcetoneAndFormaldehyde() {
        Structures.build(Multiblocks.PYROLYSE_OVEN, 7100, 64, 0, null);
        // One use of the creative source lifts it from LV to MV to match the energy hatch, and the
        // 25 ticks let the oven form before any input arrives. The three plain uses step the held
        // circuit to 3, it is then shift-clicked into the bus, and sixteen logs follow.
        String out = run("setblock 7101 64 2 belvatix:mv_energy_hatch", "setblock 7100 64 2 belvatix:input_bus",
                "setblock 7099 64 2 belvatix:output_hatch", "setblock 7099 64 1 belvatix:self_servicing_maintenance_port",
                "setblock 7101 64 3 belvatix:creative_energy_source", "use 7101 64 3 up", "tick step 25",
                // A programmed circuit stepped to 3 and shift-clicked from the hotbar into the bus.
                "give belvatix:programmed_circuit", "use", "use", "use 7100 64 2 north", "slot 31 shift", "close",
                "item replace block 7100 64 2 container.1 with minecraft:oak_log 16", "tick step 660", "data get block 7099 64 2");
        // Sixteen logs baked on circuit 3 should yield 4000 mB of pyroligneous liquor.
        assertTrue(out.contains("fluid:\"belvatix:pyroligneous_liquor\",amount:4000"), out);

        Structures.build(Multiblocks.DISTILLATION_TOWER, 7110, 64, 0, null);
        // The two output hatches sit at heights 66 and 67, one for each distilled fluid.
        run("setblock 7111 64 2 belvatix:mv_energy_hatch", "setblock 7110 64 2 belvatix:input_hatch",
                "setblock 7109 64 1 belvatix:self_servicing_maintenance_port", "setblock 7110 66 2 belvatix:output_hatch",
                "setblock 7110 67 2 belvatix:output_hatch", "setblock 7111 64 3 belvatix:creative_energy_source", "use 7111 64 3 up",
                "tick step 25");
        pour(7110, 64, 2, FluidKind.WOOD_VINEGAR);
        out = run("tick step 60", "data get block 7110 66 2", "data get block 7110 67 2");
        // The 1000 mB of wood vinegar splits into 300 mB of methanol and 300 mB of acetone.
        assertTrue(out.contains("fluid:\"belvatix:methanol\",amount:300"), out);
        assertTrue(out.contains("fluid:\"belvatix:acetone\",amount:300"), out);

        // This reactor stands on its own rather than in a multiblock; the creative source is again
        // stepped once, and the silver dust takes slot 0.
        run("setblock 7119 64 0 belvatix:creative_energy_source", "setblock 7120 64 0 belvatix:mv_chemical_reactor", "use 7119 64 0 up",
                "item replace block 7120 64 0 container.0 with belvatix:silver_dust 1");
        pour(7120, 64, 0, FluidKind.METHANOL);
        out = run("tick step 220", "data get block 7120 64 0");
        // The silver dust is still in the first slot, so it acts as a catalyst and is not used up.
        assertTrue(out.contains("Items:[{id:\"belvatix:silver_dust\"}"), out);
        assertTrue(out.contains("output_a_fluid:\"belvatix:formaldehyde\",output_a_amount:1000"), out);
    }

    @Test
    void circuitOneBakesLogsIntoCreosote() {
        // A second oven at x 50000 keeps this run apart from the first test's structures.
        Structures.build(Multiblocks.PYROLYSE_OVEN, 50000, 64, 0, null);
        String out = run("setblock 50001 64 2 belvatix:mv_energy_hatch", "setblock 50000 64 2 belvatix:input_bus",
                "setblock 49999 64 2 belvatix:output_hatch", "setblock 49999 64 1 belvatix:self_servicing_maintenance_port",
                "setblock 50001 64 3 belvatix:creative_energy_source", "use 50001 64 3 up", "tick step 25",
                "item replace block 50000 64 2 container.0 with belvatix:programmed_circuit",
                "item replace block 50000 64 2 container.1 with minecraft:oak_log 16", "tick step 660", "data get block 49999 64 2");
        // The circuit goes into slot 0 without any steps, and per the test name that is circuit 1,
        // which turns the same 16 logs into 4000 mB of creosote instead.
        assertTrue(out.contains("fluid:\"belvatix:creosote\",amount:4000"), out);
    }
}
