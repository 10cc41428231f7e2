/*
 * Supplies the depot desk base block with the drafting desk's block entity type; this is the
 * block's only difference from that base.
 */
package com.belvatix.depot;

import com.belvatix.blockentity.MachineBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The drafting desk: a depot desk with a crafting grid. */
public class DraftingDeskBlock extends DepotDeskBlock {
    public DraftingDeskBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Looked up from the registry holder on each call rather than stored.
     */
    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return DepotRegistry.DRAFTING_ENTITY.get();
    }
}
