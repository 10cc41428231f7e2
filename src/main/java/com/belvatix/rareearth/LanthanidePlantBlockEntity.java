package com.belvatix.rareearth;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.MultiblockProcessingBlockEntity;
import com.belvatix.machine.BlastFurnaceStructure;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The controller behind all three rare earth stations.
 *
 * <p>Only the Acid Digester has heat, from its coils, worked out as in the Blast Furnace.
 */
public class LanthanidePlantBlockEntity extends MultiblockProcessingBlockEntity {

    public LanthanidePlantBlockEntity(BlockPos pos, BlockState state) {
        super(RareEarthBlocks.PLANT_ENTITY.get(), pos, state);
    }

    @Override
    protected int maxParallel() {
        return controlledParallel(RareEarthBalance.PARALLEL);
    }

    @Override
    protected int computeHeat() {
        // All three stations share this block entity type. Only a formed Acid Digester in a loaded
        // level gets heat, and the others always read 0.
        if (level == null || !structure().isFormed()
                || !getBlockState().is(RareEarthBlocks.ACID_DIGESTER.get())) {
            return 0;
        }
        return BlastFurnaceStructure.heat(level, structure().pattern(), worldPosition,
                getBlockState().getValue(MachineBlock.FACING));
    }
}
