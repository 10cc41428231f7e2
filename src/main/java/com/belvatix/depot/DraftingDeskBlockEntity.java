/*
 * Binds the depot desk block entity to the drafting registry type at MV voltage and opens a
 * drafting menu bound to this desk.
 */
package com.belvatix.depot;

import com.belvatix.energy.VoltageTier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;

/** An MV depot desk that opens a {@link DraftingDeskMenu}. */
public class DraftingDeskBlockEntity extends DepotDeskBlockEntity {
    public DraftingDeskBlockEntity(BlockPos pos, BlockState state) {
        super(DepotRegistry.DRAFTING_ENTITY.get(), pos, state, VoltageTier.MV);
    }

    /**
     * Passing this desk makes the menu take its position and depot session from it.
     */
    @Override
    protected AbstractContainerMenu menu(int containerId, Inventory inventory) {
        return new DraftingDeskMenu(containerId, inventory, this);
    }
}
