package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.registry.PowerRegistry;

import java.util.function.Supplier;

import net.minecraft.world.level.block.entity.BlockEntityType;

/** The controller of a heat exchanger multiblock, large by default or of the given block entity type. */
public class HeatExchangerBlock extends MultiblockControllerBlock {
    public HeatExchangerBlock(Properties props) {
        this(props, PowerRegistry.HEAT_EXCHANGER);
    }

    public HeatExchangerBlock(Properties props, Supplier<? extends BlockEntityType<? extends MachineBlockEntity>> type) {
        super(props, type);
    }
}
