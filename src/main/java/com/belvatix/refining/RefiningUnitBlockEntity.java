/*
 * Runs refining unit multiblocks on the shared processing block entity and changes only the
 * parallel cap, which maxParallel and the public parallelLimit both return.
 */
package com.belvatix.refining;

import com.belvatix.block.ProcessingMultiblockBlock;
import com.belvatix.blockentity.MultiblockProcessingBlockEntity;
import com.belvatix.machine.AdvancedProcess;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class RefiningUnitBlockEntity extends MultiblockProcessingBlockEntity {
    public RefiningUnitBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType) RefiningBlocks.UNIT_ENTITY.get(), pos, state);
    }

    /** Mills and flotation cells run fewer parallels. */
    @Override
    protected int maxParallel() {
        // The process comes from the block this entity sits in, so the block must be a
        // ProcessingMultiblockBlock or the cast throws ClassCastException.
        AdvancedProcess process = ((ProcessingMultiblockBlock) getBlockState().getBlock()).process;
        // Ore milling and froth flotation pass a base of 8 to controlledParallel, and every other
        // process passes 16.
        return controlledParallel(process == AdvancedProcess.ORE_MILLING || process == AdvancedProcess.FROTH_FLOTATION ? 8 : 16);
    }

    /**
     * Public wrapper that lets code outside the subclass chain read the protected maxParallel
     * result.
     */
    public int parallelLimit() {
        return maxParallel();
    }
}
