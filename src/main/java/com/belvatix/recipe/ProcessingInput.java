package com.belvatix.recipe;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

/** Machine contents as a RecipeInput: item slots plus the available fluids. Slots at index >= {@code realSlots}
 *  are not real slots (see {@link #isReal}). */
public record ProcessingInput(List<ItemStack> items, List<ProcessingRecipe.FluidAmount> fluids, int realSlots)
        implements RecipeInput {
    /**
     * No fluids, and every slot is real.
     */
    public ProcessingInput(List<ItemStack> items) {
        this(items, List.of());
    }

    public ProcessingInput(List<ItemStack> items, List<ProcessingRecipe.FluidAmount> fluids) {
        this(items, fluids, items.size());
    }

    public boolean isReal(int slot) {
        // There is no lower bound: any index below realSlots, negative ones included, counts as
        // real.
        return slot < this.realSlots;
    }

    @Override public ItemStack getItem(int index) { return this.items.get(index); }
    @Override public int size() { return this.items.size(); }
    /**
     * Any fluid entry, even one with amount zero, makes the input non-empty.
     */
    @Override public boolean isEmpty() { return this.fluids.isEmpty() && this.items.stream().allMatch(ItemStack::isEmpty); }

    /** Same fluid and at least the needed amount required. */
    public boolean hasFluid(ProcessingRecipe.FluidAmount needed) {
        // A single entry must cover the whole amount; entries are not summed, so 500 mB and 600 mB
        // of water do not meet a 1000 mB need.
        return this.fluids.stream().anyMatch(f -> f.fluid().isSame(needed.fluid()) && f.amount() >= needed.amount());
    }
}
