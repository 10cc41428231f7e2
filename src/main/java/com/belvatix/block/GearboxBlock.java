/*
 * A block that counts as turning on all six sides for rotation and tells RotationNet whenever it
 * is placed or removed, so connected shafts see the change.
 */
package com.belvatix.block;

import com.belvatix.rotation.Rotating;
import com.belvatix.rotation.RotationNet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** The Gearbox relays rotation on every side. */
public class GearboxBlock extends Block implements Rotating {
    public GearboxBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public boolean turnsOn(BlockState state, Direction side) {
        // Every side takes part in rotation, whatever the state or direction.
        return true;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos,
                           BlockState oldState, boolean movedByPiston) {
        // Runs on every placement, including a state change of this same block, since oldState is
        // not checked.
        RotationNet.changed(level, pos);
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level,
                                               BlockPos pos, boolean movedByPiston) {
        RotationNet.changed(level, pos);
    }
}
