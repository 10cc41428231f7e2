/*
 * Places a thin spire that either hangs from the block above or stands on the block below, as
 * recorded in HANGING. Placement prefers the orientation implied by the clicked face and falls
 * back to the other one. It refuses placement when neither side has a sturdy support face. Later,
 * losing that support turns the spire to air through updateShape.
 */
package com.belvatix.wild;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/** Stalactite (hanging) or stalagmite (rising) depending on which face it's placed on. */
public class CaveSpireBlock extends Block {

    public static final BooleanProperty HANGING = BooleanProperty.create("hanging");
    /** True on blocks a player placed; world-generated spires are left false. */
    public static final BooleanProperty PLACED = BooleanProperty.create("placed");

    /**
     * Both shapes are 8 pixels wide and centred; the standing one spans y 0 to 13 and the hanging
     * one y 3 to 16, so each touches its support face.
     */
    private static final VoxelShape SHAPE = Block.column(8.0, 0.0, 13.0);
    private static final VoxelShape HANGING_SHAPE = Block.column(8.0, 3.0, 16.0);

    public CaveSpireBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(HANGING, false)
                .setValue(PLACED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HANGING, PLACED);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(HANGING) ? HANGING_SHAPE : SHAPE;
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // Clicking the underside of a block gives face DOWN, which means hanging from it.
        BlockState state = defaultBlockState()
                .setValue(HANGING, context.getClickedFace() == Direction.DOWN)
                .setValue(PLACED, true);
        if (canSurvive(state, context.getLevel(), context.getClickedPos())) return state;

        // If the preferred support is missing the opposite one is tried, so a click on a wall
        // face, which starts as standing, can still place a hanging spire under a sturdy ceiling.
        state = state.setValue(HANGING, !state.getValue(HANGING));
        if (canSurvive(state, context.getLevel(), context.getClickedPos())) return state;

        // Returning null cancels the placement.
        return null;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // A hanging spire needs the bottom face of the block above to be sturdy; a standing one
        // needs the top face of the block below.
        Direction support = state.getValue(HANGING) ? Direction.UP : Direction.DOWN;
        BlockPos supportPos = pos.relative(support);

        return level.getBlockState(supportPos).isFaceSturdy(level, supportPos, support.getOpposite());
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
            BlockPos pos, Direction direction, BlockPos neighbourPos, BlockState neighbour,
            RandomSource random) {
        // Snap off when the rock it hung from or stood on is mined out from under it.
        return direction == (state.getValue(HANGING) ? Direction.UP : Direction.DOWN)
                && !canSurvive(state, level, pos)
                ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, level, ticks, pos, direction, neighbourPos, neighbour, random);
    }
}
