/*
 * Builds small energy lines in the world and checks their results after ticking. One test checks
 * that an MV generator runs an LV macerator through a step-down transformer. The other two feed
 * 128 V packets into parts rated lower: a 32 V tin cable, which must burn away, and an LV
 * macerator, which must be destroyed.
 */
package com.belvatix.energy;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.blockentity.BatteryBufferBlockEntity;
import com.belvatix.blockentity.ElectricMachineBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import org.junit.jupiter.api.Test;

/**
 * EU goes from a generator over cables and a step-down transformer into a machine; too high a voltage burns a cable
 * rated below it and blows up a machine.
 */
class EnergyNetTest {
    /**
     * Formats a slot as count then item id, for example "4 belvatix:tin_dust", so one assertion
     * checks both and prints both on failure.
     */
    private static String item(ElectricMachineBlockEntity be, int slot) {
        return be.getItem(slot).getCount() + " " + BuiltInRegistries.ITEM.getKey(be.getItem(slot).getItem());
    }

    @Test
    void mvGeneratorRunsLvMaceratorThroughTransformer() {
        // The transformer faces north: MV comes in at its front, LV leaves by its other sides.
        String out = run("setblock 1000 64 -3 belvatix:mv_combustion_generator", "setblock 1000 64 -2 belvatix:copper_cable",
                "setblock 1000 64 -1 belvatix:copper_cable", "setblock 1000 64 0 belvatix:mv_transformer",
                "setblock 1000 64 1 belvatix:tin_cable_2x", "setblock 1000 64 2 belvatix:lv_macerator",
                "item replace block 1000 64 -3 container.0 with minecraft:coal 4",
                "item replace block 1000 64 2 container.0 with belvatix:tin_ingot 4", "tick step 400");
        ElectricMachineBlockEntity macerator = TestHost.blockEntity(1000, 64, 2);
        // Four ingots in, four dust out: every ingot was processed on the transformed power.
        assertEquals("4 belvatix:tin_dust", item(macerator, ElectricMachineBlockEntity.OUTPUT), out);
        // An empty input confirms no ingot was left waiting for energy.
        assertTrue(macerator.getItem(ElectricMachineBlockEntity.INPUT).isEmpty(), out);
    }

    @Test
    void mvPacketsBurnTinCable() {
        BlockPos cable = new BlockPos(1004, 110, 11);
        run("setblock 1004 110 10 belvatix:mv_combustion_generator", "setblock 1004 110 11 belvatix:tin_cable",
                "setblock 1004 110 12 belvatix:mv_battery_buffer[facing=south]",
                "item replace block 1004 110 12 container.0 with belvatix:mv_battery",
                "item replace block 1004 110 10 container.0 with minecraft:coal 1", "tick step 5");
        // Five ticks are enough for MV packets to burn the cable, turning its block to air.
        assertTrue(TestHost.level().getBlockState(cable).isAir(), "the 32 V cable under 128 V packets burned");
        // Zero stored shows no energy crossed the cable before it burned.
        assertEquals(0, TestHost.<BatteryBufferBlockEntity>blockEntity(1004, 110, 12).storedEnergy());
    }

    @Test
    void mvPacketsBlowUpAnLvMachine() {
        run("setblock 1004 110 0 belvatix:mv_combustion_generator", "setblock 1004 110 1 belvatix:copper_cable",
                "setblock 1004 110 2 belvatix:lv_macerator", "tick step 20");
        // With no fuel yet, the machine still stands, so the later loss is caused by the power and
        // not by placement.
        assertTrue(TestHost.level().getBlockEntity(new BlockPos(1004, 110, 2)) instanceof ElectricMachineBlockEntity);
        // One coal starts the generator, and 40 ticks give its 128 V packets time to reach the
        // macerator.
        run("item replace block 1004 110 0 container.0 with minecraft:coal 1", "tick step 40");
        assertFalse(TestHost.level().getBlockEntity(new BlockPos(1004, 110, 2)) instanceof ElectricMachineBlockEntity,
                "the LV macerator fed 128 V is gone");
    }
}
