/*
 * Grows a rubber tree on dirt with the place feature command and puts a fully charged LV chainsaw
 * in the main hand. A sneak use aimed far from the tree switches the saw to felling. The test then
 * breaks the bottom log through the player's game mode and checks that no rubber log is left from
 * y 64 to 70.
 */
package com.belvatix.item;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Tree felling: sneak-use switches a chainsaw to felling, and breaking the base log brings the whole trunk down. */
class TreeFellingTest {
    @Test
    void chainsawFellsTheTrunk() {
        run("setblock 1556 63 190 minecraft:dirt", "place feature belvatix:rubber_tree 1556 64 190");
        // A log at 66 confirms the feature grew a trunk before anything is broken.
        assertTrue(TestHost.level().getBlockState(new BlockPos(1556, 66, 190)).is(BuiltInRegistries.BLOCK.getValue(Identifier.parse("belvatix:rubber_log"))));
        ItemStack saw = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("belvatix:lv_chainsaw")));
        ElectricToolItem tool = (ElectricToolItem) saw.getItem();
        tool.setEnergy(saw, tool.capacity);
        TestHost.player().setItemInHand(InteractionHand.MAIN_HAND, saw);
        // The sneak use targets 1556 63 220, 30 blocks from the tree, so no tree block is touched
        // by it.
        String out = run("use 1556 63 220 up sneak");
        assertTrue(out.contains("Tree felling on"), out);
        assertTrue(TestHost.player().gameMode.destroyBlock(new BlockPos(1556, 64, 190)));
        // The saw is taken out of the hand once the break is done, leaving the hand empty for
        // later tests.
        TestHost.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        for (int y = 64; y <= 70; y++)
            assertTrue(!TestHost.level().getBlockState(new BlockPos(1556, y, 190)).is(BuiltInRegistries.BLOCK.getValue(Identifier.parse("belvatix:rubber_log"))), "log at " + y);
    }
}
