package com.belvatix.storage;

import com.belvatix.registry.ModDataComponents;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/** Keeps item-holding storage out of other storage. */
public final class Nesting {
    /** Whether this item brings contents of its own. */
    public static boolean holdsItems(ItemStack stack) {
        var items = stack.get(DataComponents.CONTAINER);
        // An empty container component alone does not count; it needs at least one non-empty item.
        if (items != null && items.nonEmptyItems().iterator().hasNext())
            return true;

        var bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
        if (bundle != null && !bundle.isEmpty())
            return true;

        // Bulk contents count whenever the component is present, whatever amount it holds.
        if (stack.has(ModDataComponents.BULK_ITEMS.get()))
            return true;

        var data = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        // Block entity data counts as soon as it has an "Items" key, even an empty one.
        return data != null && data.contains("Items");
    }

    /** Whether a storage may take this item at all. */
    public static boolean mayStore(ItemStack stack) {
        return stack.canFitInsideContainerItems();
    }

    /** A storage item that refuses to go into a container while it holds items. */
    public static final class StorageItem extends BlockItem {
        public StorageItem(Block block, Item.Properties properties) {
            super(block, properties);
        }

        @Override
        public boolean canFitInsideContainerItems(ItemStack stack) {
            // A storage item with contents reports that it cannot fit, so mayStore refuses it, and
            // storage cannot be nested while filled.
            return !holdsItems(stack);
        }
    }

    /** A slot that only accepts items a storage may take. */
    public static final class StorageSlot extends Slot {
        public StorageSlot(Container container, int slot, int x, int y) {
            super(container, slot, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return mayStore(stack);
        }
    }

    /** Swaps every storage slot of the menu for a {@link StorageSlot}. */
    public static ChestMenu guard(ChestMenu menu, Container storage) {
        // Assumes the storage's slots are the menu's first getContainerSize() slots, in order, as
        // a ChestMenu lays them out.
        for (int i = 0; i < storage.getContainerSize(); i++) {
            var old = menu.slots.get(i);
            var slot = new StorageSlot(storage, old.getContainerSlot(), old.x, old.y);
            // Keeps the menu index, so the swapped slot answers to the same slot number as the old
            // one.
            slot.index = old.index;
            menu.slots.set(i, slot);
        }
        return menu;
    }

    private Nesting() {
    }
}
