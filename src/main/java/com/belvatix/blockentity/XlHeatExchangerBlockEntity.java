/*
 * Sets up the heat exchanger multiblock with the XL block entity type, the XL pattern and the
 * value 8, leaving all behavior to HeatExchangerBlockEntity.
 */
package com.belvatix.blockentity;

import com.belvatix.registry.MachineMultiblocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class XlHeatExchangerBlockEntity extends HeatExchangerBlockEntity {
    public XlHeatExchangerBlockEntity(BlockPos pos, BlockState state) {
        super(MachineMultiblocks.XL_HEAT_EXCHANGER_ENTITY.get(), pos, state, MachineMultiblocks.XL_HEAT_EXCHANGER_PATTERN.get(), 8);
    }
}
