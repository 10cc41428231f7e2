package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.registry.MachineMultiblocks;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** A processing machine that runs on steam. */
public class SteamProcessingBlock extends MachineBlock {

    /**
     * Both are fixed per block. One class serves every steam process in both pressure variants.
     */
    public final AdvancedProcess process;
    public final boolean highPressure;

    public SteamProcessingBlock(BlockBehaviour.Properties props, AdvancedProcess process, boolean highPressure) {
        super(props);
        this.process = process;
        this.highPressure = highPressure;
    }

    /** Rock breaking has its own block entity type; every other process shares one. */
    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        // Only ROCK_BREAKING gets its own entity type. A process needing another type must be
        // added to this check.
        return process == AdvancedProcess.ROCK_BREAKING
                ? MachineMultiblocks.STEAM_ROCK_BREAKER_ENTITY.get()
                : MachineMultiblocks.STEAM_PROCESSING_ENTITY.get();
    }
}
