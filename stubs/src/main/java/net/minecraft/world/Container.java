// Stand-in for the host: a numbered set of item stacks that menus and machines read and write.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The default stack limit is 99, and the iterator first copies each slot's stack reference into a
 * new list, so later setItem calls do not change an iteration already underway.
 */
public interface Container extends Iterable<ItemStack> {
    int getContainerSize();

    boolean isEmpty();

    ItemStack getItem(int slot);

    ItemStack removeItem(int slot, int amount);

    ItemStack removeItemNoUpdate(int slot);

    void setItem(int slot, ItemStack stack);

    default int getMaxStackSize() {
        return 99;
    }

    default int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    void setChanged();

    boolean stillValid(Player player);

    default boolean canPlaceItem(int slot, ItemStack stack) {
        return true;
    }

    void clearContent();

    @Override
    default Iterator<ItemStack> iterator() {
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < getContainerSize(); i++) stacks.add(getItem(i));
        return stacks.iterator();
    }
}
