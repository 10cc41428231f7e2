/*
 * Gives an LV drill for each case. A fully charged drill counts as the right tool for stone,
 * breaks it and loses exactly one euPerBlock. A drill fresh from give has no charge: it is not
 * working, is not the right tool and digs at speed 1.0.
 */
package com.belvatix.item;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** A charged drill breaks a block and spends its euPerBlock; an empty one works by hand and harvests nothing. */
class ElectricToolTest {
    @Test
    void chargedDrillSpendsItsEnergyPerBlock() {
        run("setblock 120 64 0 minecraft:stone", "give belvatix:lv_drill");
        ItemStack drill = TestHost.player().getMainHandItem();
        ElectricToolItem tool = (ElectricToolItem) drill.getItem();
        tool.setEnergy(drill, tool.capacity);
        // At full charge the drill is the correct tool for stone, so the break yields drops.
        assertTrue(tool.isCorrectToolForDrops(drill, TestHost.level().getBlockState(new BlockPos(120, 64, 0))));
        assertTrue(TestHost.player().gameMode.destroyBlock(new BlockPos(120, 64, 0)));
        assertTrue(TestHost.level().getBlockState(new BlockPos(120, 64, 0)).isAir());
        // Capacity less one block's cost, for exactly one block broken.
        assertEquals(tool.capacity - tool.euPerBlock, tool.energy(drill));
    }

    @Test
    void emptyDrillHarvestsNothing() {
        run("setblock 122 64 0 minecraft:stone", "give belvatix:lv_drill");
        ItemStack drill = TestHost.player().getMainHandItem();
        ElectricToolItem tool = (ElectricToolItem) drill.getItem();
        // A drill fresh from give holds no energy.
        assertFalse(tool.working(drill));
        assertFalse(tool.isCorrectToolForDrops(drill, TestHost.level().getBlockState(new BlockPos(122, 64, 0))));
        // 1.0 is the same speed as an empty hand.
        assertEquals(1.0F, tool.getDestroySpeed(drill, TestHost.level().getBlockState(new BlockPos(122, 64, 0))));
    }
}
