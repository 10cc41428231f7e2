// Stand-in for the host: saving, loading and splitting the stacks of a container's list.
package net.minecraft.world;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class ContainerHelper {
    private ContainerHelper() {
    }

    public static ItemStack removeItem(List<ItemStack> items, int slot, int amount) {
        if (slot < 0 || slot >= items.size() || items.get(slot).isEmpty() || amount <= 0) return ItemStack.EMPTY;
        return items.get(slot).split(amount);
    }

    public static ItemStack takeItem(List<ItemStack> items, int slot) {
        if (slot < 0 || slot >= items.size()) return ItemStack.EMPTY;
        ItemStack stack = items.get(slot);
        items.set(slot, ItemStack.EMPTY);
        return stack;
    }

    public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> items) {
        // Stores every slot in list order, empty ones included, where the game writes only
        // non-empty stacks, each tagged with its slot number.
        output.store("Items", ItemStack.OPTIONAL_CODEC.listOf(), List.copyOf(items));
    }

    public static void loadAllItems(ValueInput input, NonNullList<ItemStack> items) {
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.EMPTY);
        input.read("Items", ItemStack.OPTIONAL_CODEC.listOf()).ifPresent(loaded -> {
            for (int i = 0; i < loaded.size() && i < items.size(); i++) items.set(i, loaded.get(i));
        });
    }
}
