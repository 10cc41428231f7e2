/*
 * Handles a small plant block with a fixed box 6 pixels wide and 6 high, centred on the floor of
 * its space. It uses its own ground rule instead of the parent's: any block with a sturdy top face
 * will do. updateShape checks that rule again whenever the block below changes and turns the
 * mushroom into air when the rule fails.
 */
package com.belvatix.nature;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A small wild mushroom of cave, swamp and forest floors; it grows on any sturdy ground. */
public class WildMushroomBlock extends VegetationBlock {
    private static final VoxelShape SHAPE = Block.box(5, 0, 5, 11, 6, 11);

    public WildMushroomBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        // The test needs a sturdy top face and ignores tags, so a full stone block in a cave holds
        // a mushroom just as soil does.
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighbourPos, BlockState neighbour, RandomSource random) {
        // Pops off when the ground under it goes.
        return direction == Direction.DOWN && !canSurvive(state, level, pos)
                ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, level, ticks, pos, direction, neighbourPos, neighbour, random);
    }
}
