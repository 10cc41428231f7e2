package com.belvatix.machine;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Memo of stacks that were already checked against a recipe table and missed,
 * cleared when the table object changes. Turns a repeated miss into a handful
 * of stack comparisons instead of a full recipe scan.
 */
public final class NoRecipeMemo {
    /** Entries kept before the memo resets. */
    private static final int MAX = 64;

    private final List<ItemStack> misses = new ArrayList<>();
    private @Nullable Object recipesIn;

    /** True when an equal stack (same item, components and count) already missed against this table. */
    public boolean known(Object recipes, ItemStack stack) {
        // This is an identity check, so a new table object clears the memo even if its contents
        // are equal. The first call after a change always returns false.
        if (recipes != this.recipesIn) {
            this.misses.clear();
            this.recipesIn = recipes;
            return false;
        }
        for (ItemStack miss : this.misses) {
            // Count is part of the match, so the same item at another count is a separate entry.
            if (miss.getCount() == stack.getCount() && ItemStack.isSameItemSameComponents(miss, stack)) {
                return true;
            }
        }
        return false;
    }

    /** Records a confirmed no-recipe stack. The copy keeps later changes to the caller's stack out. */
    public void miss(Object recipes, ItemStack stack) {
        if (recipes != this.recipesIn) {
            this.misses.clear();
            this.recipesIn = recipes;
        }
        // At the cap the whole list clears rather than dropping one entry, so a lookup never scans
        // more than 64 stacks.
        if (this.misses.size() >= MAX) {
            this.misses.clear();
        }
        this.misses.add(stack.copy());
    }
}
