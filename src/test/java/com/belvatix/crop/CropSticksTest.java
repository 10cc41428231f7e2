/*
 * Grows wheat on crop sticks over farmland by stepping ticks, then harvests and cross-breeds it.
 * Each test runs inside Built.keepingInventory around the player's inventory. Seeds are made by
 * giving vanilla wheat seeds and attaching this mod's SEED data to the held stack, then using the
 * stack on the sticks. The tests wait by polling the block's AGE or seed state in bounded loops,
 * so a crop that never grows fails after the limit instead of hanging.
 */
package com.belvatix.crop;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.Built;
import com.belvatix.TestHost;
import com.belvatix.block.CropSticksBlock;
import com.belvatix.registry.MachineRegistries;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/**
 * Crop sticks over farmland: a fast wheat seed planted on them grows in the open to full age and is picked by hand;
 * crossed sticks between two ripe, fully resistant plants breed a child seed of their kind (never a weed).
 */
class CropSticksTest {
    /**
     * Plants, grows and harvests one wheat crop at x 1620.
     */
    @Test
    void plantedSeedGrowsAndIsHarvested() {
        BlockPos at = new BlockPos(1620, 64, 0);
        Built.keepingInventory(() -> {
            run("setblock 1620 63 0 minecraft:farmland", "setblock 1620 64 0 belvatix:crop_sticks", "give minecraft:wheat_seeds 1");
            // The held stack becomes a planted seed only because of the SEED data set on it; its
            // numbers are left as the test chooses them.
            TestHost.player().getMainHandItem().set(MachineRegistries.SEED.get(), new Seed(CropKind.WHEAT, Seed.MAX, 1, 1, false));
            String out = run("use 1620 64 0 up", "data get block 1620 64 0");
            // The block data dump must show the planted wheat seed with growth 31.
            assertTrue(out.contains("{seed:{kind:\"wheat\",growth:31"), out);
            // Steps up to 40 times 2000 ticks, that is 80000 ticks, stopping as soon as AGE
            // reaches 3.
            for (int i = 0; i < 40 && TestHost.level().getBlockState(at).getValue(CropSticksBlock.AGE) < 3; i++) run("tick step 2000");
            // The use with nothing in hand harvests the crop. The block it reports must be back at
            // age 0 with cross=false.
            out = run("give minecraft:air", "use 1620 64 0 up");
            assertTrue(out.contains("[age=0,crop=2,cross=false] at 1620, 64, 0 (up): SUCCESS"), out);
            // Harvested items drop as item entities, so the search box is the block grown by one
            // on every side.
            List<ItemEntity> drops = TestHost.level().getEntitiesOfClass(ItemEntity.class, new AABB(at).inflate(1));
            assertTrue(drops.stream().map(ItemEntity::getItem).anyMatch(stack -> stack.is(Items.WHEAT)), drops.toString());
            // Discarding the drops keeps them from being picked up or seen by later tests.
            drops.forEach(ItemEntity::discard);
        });
    }

    /** Ticks until the crop sticks at {@code at} reach {@code age}, at most 80000 ticks. */
    private static void growTo(BlockPos at, int age) {
        // The loop runs at most 40 times, and stops early once AGE has reached the target.
        for (int i = 0; i < 40 && TestHost.level().getBlockState(at).getValue(CropSticksBlock.AGE) < age; i++) run("tick step 2000");
    }

    @Test
    void crossedSticksBreedAChildOfTwoRipeParents() {
        // Three sticks in a row at z 10: both outer ones get parents, and the middle one is left
        // empty to be crossed.
        BlockPos left = new BlockPos(1619, 64, 10), middle = new BlockPos(1620, 64, 10), right = new BlockPos(1621, 64, 10);
        Built.keepingInventory(() -> {
            for (BlockPos at : List.of(left, middle, right)) {
                run("setblock " + at.getX() + " 63 10 minecraft:farmland", "setblock " + at.getX() + " 64 10 belvatix:crop_sticks");
                // Reference equality works here because the loop iterates over the same BlockPos
                // objects declared above.
                if (at == middle) continue;
                run("give minecraft:wheat_seeds 1");
                // Each parent seed uses Seed.MAX in the fourth position, unlike the single crop in
                // the other test.
                TestHost.player().getMainHandItem().set(MachineRegistries.SEED.get(), new Seed(CropKind.WHEAT, Seed.MAX, 1, Seed.MAX, false));
                run("use " + at.getX() + " 64 10 up");
            }
            growTo(left, 3);
            growTo(right, 3);
            // Using a second crop stick on the empty middle sticks makes them crossed, and the
            // next line checks the CROSS state.
            run("give belvatix:crop_sticks 1", "use 1620 64 10 up");
            assertTrue(TestHost.level().getBlockState(middle).getValue(CropSticksBlock.CROSS));
            // Waits up to 40 times 1000 ticks, stopping as soon as the middle sticks hold a seed.
            for (int i = 0; i < 40 && CropSticksBlock.seed(TestHost.level(), middle) == null; i++) run("tick step 1000");
            String out = run("data get block 1620 64 10");
            // The child must be wheat, like both parents.
            assertTrue(out.contains("{seed:{kind:\"wheat\""), out);
        });
    }
}
