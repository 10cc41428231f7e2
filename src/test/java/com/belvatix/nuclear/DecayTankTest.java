/*
 * Pours irradiated blanket salt into a decay tank through the fluid capability on its top face,
 * ticks, and reads the tank's input and output amounts. It then drains decayed salt through the
 * same handler. The insert and the extract each run in their own root transaction.
 */
package com.belvatix.nuclear;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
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

/** Irradiated blanket salt piped into a decay tank decays into decayed blanket salt, which can be drained. */
class DecayTankTest {
    @Test
    void saltDecays() {
        BlockPos pos = new BlockPos(1364, 64, 10);
        run("setblock 1364 64 10 belvatix:decay_tank");
        var handler = TestHost.level().getCapability(Capabilities.Fluid.BLOCK, pos, Direction.UP);
        assertNotNull(handler);
        try (Transaction tx = Transaction.openRoot()) {
            // All 8000 must be accepted, and the commit makes the insert stick.
            assertEquals(8000, handler.insert(FluidResource.of(ModFluids.get(FluidKind.IRRADIATED_BLANKET_SALT)), 8000, tx));
            tx.commit();
        }
        run("tick step 200");
        DecayTankBlockEntity tank = TestHost.blockEntity(1364, 64, 10);
        // More than 100 has decayed while input plus output still totals 8000, so salt only moves
        // between the two.
        assertTrue(tank.output().amount() > 100 && tank.input().amount() + tank.output().amount() == 8000,
                "decayed " + tank.output().amount());
        try (Transaction tx = Transaction.openRoot()) {
            // This transaction closes without commit, so the 100 drained are rolled back and only
            // the returned amount is checked.
            int drained = handler.extract(FluidResource.of(ModFluids.get(FluidKind.DECAYED_BLANKET_SALT)), 100, tx);
            assertEquals(100, drained);
        }
    }
}
