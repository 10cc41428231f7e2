/*
 * Handles a pipeline segment block and keeps the level's Pipelines registry in step with the
 * world. A new segment placed on the server is added with its kind and the SEGMENT role, and its
 * position is removed from the registry when the block goes.
 */
package com.belvatix.pipeline;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** One segment of a long-distance pipeline of its kind; the segments join its inlets to its outlets. */
public class PipelineBlock extends Block {
    public final PipelineKind kind;

    public PipelineBlock(Properties props, PipelineKind kind) {
        super(props);
        this.kind = kind;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Skipped when the old state is already this block, so an in-place state change does not
        // add the position a second time.
        if (level instanceof ServerLevel server && !oldState.is(this)) {
            Pipelines.get(server).add(pos, kind, Pipelines.Role.SEGMENT);
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        Pipelines.get(level).remove(pos);
    }
}
