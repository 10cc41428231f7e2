/*
 * Builds the same five-block casing cube with a graphite core, this time with one input hatch, one
 * output hatch and a maintenance port in the floor. It pushes 4000 mB of fuel salt into the input
 * hatch through its fluid capability and runs 100 ticks. The test then checks that the structure
 * formed and that some spent fuel salt can be drawn from the output hatch.
 */
package com.belvatix.nuclear;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.ModFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.Test;

/** A molten salt reactor round a graphite core burns fuel salt from its input hatch into spent salt in its output hatch. */
class MoltenSaltReactorTest {
    @Test
    void fuelSaltBurns() {
        for (int y = 80; y <= 84; y++) {
            for (int z = 10; z <= 14; z++) {
                for (int x = 1300; x <= 1304; x++) {
                    // Only blocks strictly inside the cube on all three axes become graphite,
                    // giving a 3x3x3 core inside a one-block shell.
                    boolean core = y > 80 && y < 84 && x > 1300 && x < 1304 && z > 10 && z < 14;
                    run("setblock " + x + " " + y + " " + z + " "
                            + (core ? "belvatix:graphite_moderator" : "belvatix:molten_salt_casing"));
                }
            }
        }
        run("setblock 1302 81 10 belvatix:molten_salt_reactor[facing=north]", "setblock 1301 80 12 belvatix:input_hatch",
                "setblock 1303 80 12 belvatix:output_hatch", "setblock 1302 80 12 belvatix:maintenance_port");
        // The hatch's fluid handler is looked up from its bottom face.
        var input = TestHost.level().getCapability(Capabilities.Fluid.BLOCK, new BlockPos(1301, 80, 12), Direction.DOWN);
        try (Transaction tx = Transaction.openRoot()) {
            // Asserting the full 4000 proves the hatch took all of it rather than a partial
            // amount.
            assertEquals(4000, input.insert(FluidResource.of(ModFluids.get(FluidKind.URANIUM_FUEL_SALT)), 4000, tx));
            // Without the commit, closing the transaction would roll the insert back and the
            // reactor would get no fuel.
            tx.commit();
        }
        run("tick step 100");
        MoltenSaltReactorBlockEntity reactor = TestHost.blockEntity(1302, 81, 10);
        assertTrue(reactor.structure().isFormed());
        var output = TestHost.level().getCapability(Capabilities.Fluid.BLOCK, new BlockPos(1303, 80, 12), Direction.DOWN);
        // This transaction is never committed, so the extraction is undone on close; the test only
        // measures how much spent salt, up to 1000, could be drawn.
        try (Transaction tx = Transaction.openRoot()) {
            int spent = output.extract(FluidResource.of(ModFluids.get(FluidKind.SPENT_FUEL_SALT)), 1000, tx);
            assertTrue(spent > 0, "spent salt " + spent);
        }
    }
}
