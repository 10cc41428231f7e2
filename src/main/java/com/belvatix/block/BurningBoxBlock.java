package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.registry.MachineMultiblocks;

import net.minecraft.world.level.block.entity.BlockEntityType;

/** A firebox that heats what stands on it while it burns fuel. */
public class BurningBoxBlock extends MachineBlock {
    public BurningBoxBlock(Properties props) {
        super(props);
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return MachineMultiblocks.BURNING_BOX_ENTITY.get();
    }
}
