/*
 * Bone meals a rubber sapling on dirt until its spot no longer holds the sapling, then reads block
 * ids at fixed spots to check for a log trunk with leaves beside it.
 */
package com.belvatix.nature;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Bone meal on a rubber sapling grows the rubber tree from its data: a trunk of rubber logs under rubber leaves. */
class RubberSaplingTest {
    /**
     * Returns the registry id of the block at a spot as a string, such as belvatix:rubber_log.
     */
    private static String block(int x, int y, int z) {
        return BuiltInRegistries.BLOCK.getKey(TestHost.level().getBlockState(new BlockPos(x, y, z)).getBlock()).toString();
    }

    @Test
    void boneMealGrowsRubberTree() {
        run("setblock 220 63 0 minecraft:dirt", "setblock 220 64 0 belvatix:rubber_sapling");
        TestHost.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BONE_MEAL, 64));
        String out = "";
        // Uses bone meal at most 60 times and stops once the sapling is gone. out keeps only the
        // last use's output.
        for (int i = 0; i < 60 && block(220, 64, 0).equals("belvatix:rubber_sapling"); i++) out = run("use 220 64 0 up");
        // Logs must stand at the base and four blocks up at 68, with leaves one block east at that
        // height.
        assertTrue(block(220, 64, 0).equals("belvatix:rubber_log") && block(220, 68, 0).equals("belvatix:rubber_log"), out);
        assertTrue(block(221, 68, 0).equals("belvatix:rubber_leaves"), block(221, 68, 0));
        TestHost.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }
}
