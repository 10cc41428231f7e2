/*
 * A rotatable pillar block that reports each placement and each removal to LaserBeam.changed for
 * its level.
 */
package com.belvatix.energy;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Carries a laser beam along its axis between two laser hatches. */
public class LaserTunnelBlock extends RotatedPillarBlock {
    public LaserTunnelBlock(Properties props) {
        super(props);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Every placement is reported, even one that only replaces this block's own state, because
        // oldState is not checked.
        LaserBeam.changed(level);
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        LaserBeam.changed(level);
    }
}
