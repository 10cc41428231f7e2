// Stand-in for the host: a crystal cluster growing from the face it sits on.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class AmethystClusterBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    private final float height;
    private final float aabbOffset;

    public AmethystClusterBlock(float height, float aabbOffset, BlockBehaviour.Properties properties) {
        super(properties);
        this.height = height;
        this.aabbOffset = aabbOffset;
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.UP).setValue(WATERLOGGED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, WATERLOGGED);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        double lo = aabbOffset, hi = 16.0 - aabbOffset;
        return switch (state.getValue(FACING)) {
            case UP -> Block.box(lo, 0.0, lo, hi, height, hi);
            case DOWN -> Block.box(lo, 16.0 - height, lo, hi, 16.0, hi);
            case NORTH -> Block.box(lo, lo, 16.0 - height, hi, hi, 16.0);
            case SOUTH -> Block.box(lo, lo, 0.0, hi, hi, height);
            case EAST -> Block.box(0.0, lo, lo, height, hi, hi);
            case WEST -> Block.box(16.0 - height, lo, lo, 16.0, hi, hi);
        };
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Leaves WATERLOGGED false even when the cluster is placed in water, unlike the game,
        // which sets it from the water at that spot.
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }
}
