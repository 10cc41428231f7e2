/*
 * Defines the auto crafting table as a machine block whose block entity type comes from the power
 * registry.
 */
package com.belvatix.automation;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.registry.PowerRegistry;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class AutoCraftingTableBlock extends MachineBlock {
    public AutoCraftingTableBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        // The same registry entry is passed by AutoCraftingTableBlockEntity's constructor, which
        // pairs this block with that entity.
        return PowerRegistry.AUTO_CRAFTING_TABLE_ENTITY.get();
    }
}
