/*
 * Builds an energy source, a tin cable and an LV fluid canner in a row, puts an oxygen tank in the
 * canner's first slot, pours 8000 mB of oxygen into the canner through its block fluid capability,
 * then advances 200 ticks. It then reads the first output slot. The last two assertions tie the
 * 6000 mB in the tank to the 2000 mB left in the canner, so the oxygen was moved rather than
 * created.
 */
package com.belvatix.lifesupport;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.blockentity.ProcessingMachineBlockEntity;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.ModFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.Test;

/** A powered fluid canner fills an empty oxygen tank with as much oxygen as the tank then holds. */
class OxygenTankCanningTest {
    @Test
    void cannerFillsTheTank() {
        run("setblock 1310 100 0 belvatix:creative_energy_source", "setblock 1311 100 0 belvatix:tin_cable",
                "setblock 1312 100 0 belvatix:lv_fluid_canner",
                "item replace block 1312 100 0 container.0 with belvatix:oxygen_tank 1");
        // The capability is requested on the UP face, the side a pipe from above would use.
        var handler = TestHost.level().getCapability(Capabilities.Fluid.BLOCK, new BlockPos(1312, 100, 0), Direction.UP);
        try (Transaction tx = Transaction.openRoot()) {
            // insert returns the amount accepted, so 8000 means the canner took all of it. Without
            // commit, closing the transaction at the end of the try block would roll the insert
            // back.
            assertEquals(8000, handler.insert(FluidResource.of(ModFluids.get(FluidKind.OXYGEN)), 8000, tx));
            tx.commit();
        }
        run("tick step 200");
        ProcessingMachineBlockEntity canner = TestHost.blockEntity(1312, 100, 0);
        ItemStack tank = canner.getItem(ProcessingMachineBlockEntity.FIRST_OUTPUT);
        assertTrue(tank.getItem() instanceof OxygenTankItem, tank.toString());
        assertEquals(6000, OxygenTankItem.oxygen(tank));
        // 8000 mB poured minus 6000 mB in the tank leaves 2000 mB in the canner.
        assertEquals(2000, canner.fluidTank().amount(), "the oxygen in the tank came out of the canner");
    }
}
