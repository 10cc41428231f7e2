/*
 * Ties the oxygen distributor block to its machine block entity type and leaves all other
 * behaviour to MachineBlock, filling in the blockEntityType() hook that MachineBlock declares.
 */
package com.belvatix.lifesupport;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.registry.PowerRegistry;

import net.minecraft.world.level.block.entity.BlockEntityType;

/** Fills the sealed room around it with breathable air. */
public class OxygenDistributorBlock extends MachineBlock {
    public OxygenDistributorBlock(Properties props) {
        super(props);
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        // Read through the registry entry's get() on each call rather than kept in a field.
        return PowerRegistry.OXYGEN_DISTRIBUTOR.get();
    }
}
