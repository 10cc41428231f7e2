/*
 * Handles a sapling that roots in sand as well as dirt: it accepts any block below in the sand or
 * dirt tags, and leaves growth to SaplingBlock with the given TreeGrower.
 */
package com.belvatix.nature;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** The shorepalm sapling, which roots in sand as well as in dirt. */
public class ShoreSaplingBlock extends SaplingBlock {
    public ShoreSaplingBlock(TreeGrower treeGrower, BlockBehaviour.Properties properties) {
        super(treeGrower, properties);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockState ground = level.getBlockState(pos.below());
        // This replaces the parent's ground check entirely, so these two tags are the only ground
        // the sapling accepts.
        return ground.is(BlockTags.SAND) || ground.is(BlockTags.DIRT);
    }
}
