/*
 * A machine block with a fixed voltage tier per instance. Each tier is a separate block instance,
 * but all of them share the one item-buffer block entity type.
 */
package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.registry.PowerRegistry;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class ItemBufferBlock extends MachineBlock {
    public final VoltageTier tier;

    public ItemBufferBlock(BlockBehaviour.Properties properties, VoltageTier tier) {
        super(properties);
        this.tier = tier;
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return PowerRegistry.ITEM_BUFFER.get();
    }

}
