package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.registry.PowerRegistry;

import net.minecraft.world.level.block.entity.BlockEntityType;

/** Holds a large turbine's rotor; the turbine reads it through its block entity. */
public class RotorHolderBlock extends MachineBlock {
    public RotorHolderBlock(Properties props) {
        super(props);
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return PowerRegistry.ROTOR_HOLDER_ENTITY.get();
    }
}
