/*
 * Supplies the alloy blast smelter's heat by measuring its blast-furnace structure against the
 * alloy smelter pattern with the controller's facing, and turns on blast gas use; the rest of
 * processing is inherited.
 */
package com.belvatix.blockentity;

import com.belvatix.block.MachineBlock;
import com.belvatix.machine.BlastFurnaceStructure;
import com.belvatix.registry.MachineMultiblocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Alloy Blast Smelter: a multiblock processing machine whose heat comes from
 * its formed blast-furnace structure; it also uses blast gas.
 */
public class AlloyBlastSmelterBlockEntity extends MultiblockProcessingBlockEntity {
    public AlloyBlastSmelterBlockEntity(BlockPos pos, BlockState state) {
        super(MachineMultiblocks.ALLOY_BLAST_SMELTER_ENTITY.get(), pos, state);
    }

    @Override
    protected int computeHeat() {
        // Heat is 0 outside a level or while the structure is unformed, so an unformed smelter
        // never reports heat.
        if (level == null || !isFormed()) return 0;
        return BlastFurnaceStructure.heat(level, MachineMultiblocks.ALLOY_BLAST_SMELTER_PATTERN.get(),
                worldPosition, getBlockState().getValue(MachineBlock.FACING));
    }

    @Override
    protected boolean usesBlastGas() {
        // Always true for this machine.
        return true;
    }
}
