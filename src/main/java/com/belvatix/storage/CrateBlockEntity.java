/*
 * Holds a crate's item slots and saves and loads them. The slot count comes from the tier of the
 * block the entity sits in, and load rebuilds the list at the current size. Overriding
 * preRemoveSideEffects with an empty body keeps the base class from spilling the contents when the
 * block goes. The menu is a CrateMenu with the tier's row count.
 */
package com.belvatix.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A crate's contents. Broken, the crate keeps them: they travel on its item as the container
 * component, as a shulker box's do, instead of spilling.
 */
public class CrateBlockEntity extends BaseContainerBlockEntity {
    private NonNullList<ItemStack> items;

    public CrateBlockEntity(BlockPos pos, BlockState state) {
        super(StorageBlocks.CRATE_ENTITY.get(), pos, state);
        // tier() reads the block state during construction, so the slot count follows the block
        // the entity is created for.
        this.items = NonNullList.withSize(tier().slots(), ItemStack.EMPTY);
    }

    public CrateTier tier() {
        // Falls back to WOODEN when the block is not a crate.
        return getBlockState().getBlock() instanceof CrateBlock crate ? crate.tier : CrateTier.WOODEN;
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Nesting.mayStore judges each stack; the slot index plays no part.
        return Nesting.mayStore(stack);
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    protected Component getDefaultName() {
        // The block's own name, so each tier shows its own title.
        return getBlockState().getBlock().getName();
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        // Rows come from the tier; CrateMenu turns the row count into a menu type.
        return new CrateMenu(containerId, inventory, this, tier().rows);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Nothing spills: the contents leave with the crate item.
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A fresh empty list of the current size is filled from the saved data, so items held
        // before the load do not survive it.
        items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
    }
}
