/*
 * Tests the wild-lands blocks and features. The boiler test puts water into a geothermal boiler on
 * magma and reads a steam value from its block data after 100 ticks. The brine test takes from a
 * brine pool with a fluid cell and checks its brine level. The feature test lays flat ground with
 * ground() and places two features on it.
 */
package com.belvatix.wild;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

/**
 * The wild lands: a geothermal boiler on magma turns water into steam, a brine pool fills a fluid cell, and the hot
 * spring and salt flat features lay springs and salt crust on open ground.
 */
class WildTest {
    /**
     * Sets a 16 × 16 square at y 63, from x0, z0 up to x0 + 15, z0 + 15, to the given state.
     */
    static void ground(int x0, int z0, BlockState state) {
        // Flag 2 sends the change to clients without updating neighbouring blocks.
        for (int x = x0; x < x0 + 16; x++)
            for (int z = z0; z < z0 + 16; z++) TestHost.level().setBlock(new BlockPos(x, 63, z), state, 2);
    }

    @Test
    void geothermalBoilerMakesSteam() {
        // The boiler sits directly on the magma block.
        String out = run("setblock 1595 63 150 minecraft:magma_block", "setblock 1595 64 150 belvatix:geothermal_boiler");
        TestHost.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(net.minecraft.world.item.Items.WATER_BUCKET));
        // Outputs are appended so that the failure message shows every command's result.
        out += run("use 1595 64 150 up", "tick step 100", "data get block 1595 64 150");
        TestHost.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        Matcher steam = Pattern.compile("steam:(\\d+)").matcher(out);
        // The first steam:N in the output must have N > 0.
        assertTrue(steam.find() && Integer.parseInt(steam.group(1)) > 0, out);
    }

    @Test
    void brinePoolFillsAFluidCell() {
        String out = run("setblock 1595 64 160 belvatix:brine_pool[brine=3]");
        TestHost.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(
                net.minecraft.core.registries.BuiltInRegistries.ITEM.getValue(net.minecraft.resources.Identifier.parse("belvatix:fluid_cell"))));
        out += run("use 1595 64 160 up");
        TestHost.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // One use with the fluid cell lowers the pool's brine from 3 to 2.
        assertEquals(2, TestHost.level().getBlockState(new BlockPos(1595, 64, 160)).getValue(BrinePoolBlock.BRINE), out);
    }

    @Test
    void hotSpringAndSaltFlatLayOnOpenGround() {
        // Grass covers x 1568..1583 and z 128..143, which includes the hot spring's point 1575,
        // 135; the sand square likewise covers the salt flat's point 1575, 167.
        ground(1568, 128, Blocks.GRASS_BLOCK.defaultBlockState());
        ground(1568, 160, Blocks.SAND.defaultBlockState());
        String out = run("place feature belvatix:hot_spring 1575 64 135", "place feature belvatix:salt_flat 1575 64 167");
        // Only the placement success messages are checked, not the blocks that were laid.
        assertTrue(out.contains("Placed feature belvatix:hot_spring") && out.contains("Placed feature belvatix:salt_flat"), out);
    }
}
