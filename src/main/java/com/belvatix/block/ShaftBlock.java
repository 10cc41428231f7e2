/*
 * Carries rotation along a single axis: turnsOn accepts only the two faces on the state's axis,
 * capacity reports the value given at construction, and the hitbox is a thin rod along that axis.
 * Placing or removing a shaft calls RotationNet.changed at its position.
 */
package com.belvatix.block;

import com.belvatix.rotation.Rotating;
import com.belvatix.rotation.RotationNet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A transmission shaft: carries rotation along its axis. */
public class ShaftBlock extends RotatedPillarBlock implements Rotating {

    /**
     * Each shape is a 4-pixel-square rod centred in the block (from 6 to 10) running the full 16
     * along one axis.
     */
    private static final VoxelShape X = box(0, 6, 6, 16, 10, 10);
    private static final VoxelShape Y = box(6, 0, 6, 10, 16, 10);
    private static final VoxelShape Z = box(6, 6, 0, 10, 10, 16);

    private final int capacity;

    public ShaftBlock(BlockBehaviour.Properties properties, int capacity) {
        super(properties);
        this.capacity = capacity;
    }

    @Override
    public boolean turnsOn(BlockState state, Direction side) {
        // For an X shaft, EAST and WEST match and the other four faces do not.
        return side.getAxis() == state.getValue(AXIS);
    }

    @Override
    public int capacity() {
        return capacity;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return switch (state.getValue(AXIS)) {
            case X -> X;
            case Y -> Y;
            case Z -> Z;
        };
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        // Placement and removal both report the position, so the network hears of either change.
        RotationNet.changed(level, pos);
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean moving) {
        RotationNet.changed(level, pos);
    }
}
