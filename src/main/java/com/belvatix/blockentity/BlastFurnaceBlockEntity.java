package com.belvatix.blockentity;

import com.belvatix.block.MachineBlock;
import com.belvatix.machine.BlastFurnaceStructure;
import com.belvatix.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The blast furnace, built: heat comes from the coils in its walls, plus a bonus from its
 * voltage tier ({@link BlastFurnaceStructure#voltageHeat}).
 */
public class BlastFurnaceBlockEntity extends MultiblockProcessingBlockEntity {
    public BlastFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BLAST_FURNACE.get(), pos, state);
    }

    @Override
    protected int computeHeat() {
        // An unformed furnace, or one with no level, has no heat.
        if (!structure().isFormed() || level == null) return 0;
        int coils = BlastFurnaceStructure.heat(level, worldPosition,
                getBlockState().getValue(MachineBlock.FACING));
        // The voltage bonus is added only when the coils give some heat. Without coil heat the
        // furnace stays at 0 whatever its tier.
        return coils <= 0 ? 0 : coils + BlastFurnaceStructure.voltageHeat(tier());
    }

    @Override
    protected boolean usesBlastGas() {
        return true;
    }

}
