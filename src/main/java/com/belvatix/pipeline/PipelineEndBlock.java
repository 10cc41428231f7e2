/*
 * Handles an inlet or outlet of a pipeline, built on MachineBlock so it has a machine block
 * entity. The kind picks the entity type: ENERGY uses the power-line end and every other kind uses
 * the pipeline end. Placement and removal run MachineBlock's handling first, then add or remove
 * the position in Pipelines, with INLET or OUTLET chosen by the inlet flag.
 */
package com.belvatix.pipeline;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.registry.PowerRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** An inlet or outlet of a pipeline: what enters an inlet comes out of the outlets its segments reach. */
public class PipelineEndBlock extends MachineBlock {
    public final PipelineKind kind;
    public final boolean inlet;

    public PipelineEndBlock(Properties props, PipelineKind kind, boolean inlet) {
        super(props);
        this.kind = kind;
        this.inlet = inlet;
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return kind == PipelineKind.ENERGY ? PowerRegistry.POWER_LINE_END.get() : PowerRegistry.PIPELINE_END.get();
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // The parent's placement work runs before the registry entry is added.
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Skipped when the old state is already this block, so a state change in place does not
        // add the end again.
        if (level instanceof ServerLevel server && !oldState.is(this)) {
            Pipelines.get(server).add(pos, kind, inlet ? Pipelines.Role.INLET : Pipelines.Role.OUTLET);
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        Pipelines.get(level).remove(pos);
    }
}
