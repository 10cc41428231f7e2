package com.belvatix.multiblock;

import com.belvatix.blockentity.hatch.ItemBusBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** Delivers finished items to a controller's item buses. */
public final class BusOutput {
    /** Deliver every result into those of these buses that take it, merging into matching
     * stacks and filling free slots. With {@code simulate}, the same walk runs against
     * throwaway copies without touching the buses. Returns whether everything fits; without
     * {@code simulate}, whatever was placed before a failure stays placed. */
    public static boolean put(List<ItemBusBlockEntity> buses, List<ItemStack> results, boolean simulate) {
        // slots.get(b) always belongs to buses.get(b).
        List<List<ItemStack>> slots = new ArrayList<>(buses.size());
        for (ItemBusBlockEntity bus : buses) {
            if (!simulate) {
                // Without simulate, the walk writes into the lists that stacks() returns.
                slots.add(bus.stacks());
                continue;
            }
            // Buses may hand out their live lists — a simulation must not write through,
            // so each bus's scratch space is a deep copy.
            List<ItemStack> copy = new ArrayList<>(bus.stacks().size());
            for (ItemStack stack : bus.stacks()) copy.add(stack.copy());
            slots.add(copy);
        }
        for (ItemStack result : results) {
            // Each result is spread across buses in list order, and within a bus across its slots
            // in order, until nothing is left.
            int left = result.getCount();
            for (int b = 0; b < buses.size(); b++) {
                ItemBusBlockEntity bus = buses.get(b);
                if (!bus.takesOutput(result)) continue;
                List<ItemStack> stacks = slots.get(b);
                for (int slot = 0; slot < stacks.size() && left > 0; slot++) {
                    ItemStack stack = stacks.get(slot);
                    // An empty slot takes up to the result's max stack size. A matching stack
                    // takes what it lacks of its own max (64 with 40 in it takes 24). Any other
                    // stack takes 0.
                    int room = stack.isEmpty() ? result.getMaxStackSize()
                            : ItemStack.isSameItemSameComponents(stack, result)
                            ? stack.getMaxStackSize() - stack.getCount() : 0;
                    int moved = Math.min(room, left);
                    if (moved > 0) {
                        left -= moved;
                        if (stack.isEmpty()) stacks.set(slot, result.copyWithCount(moved));
                        else stack.grow(moved);
                        if (!simulate) bus.setChanged();
                    }
                }
            }
            // The first result that doesn't fit ends the walk, and later results are never tried.
            if (left > 0) return false;
        }
        return true;
    }

    private BusOutput() {}
}
