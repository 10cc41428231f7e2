package com.belvatix.index;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;

import org.jspecify.annotations.Nullable;

/** One recipe category of the index. {@code type} may be null. */
public record IndexCategory(
        Identifier id,
        String titleKey,
        @Nullable RecipeType<?> type,
        Layout layout,
        List<ItemStack> stations,
        ItemStack symbol
) {

    /**
     * How the recipes of a category are laid out.
     */
    public enum Layout {
        /**
         * Order matters. craftable() compares against SMITHING's ordinal, so a layout inserted
         * above SMITHING becomes craftable.
         */
        MACHINE,
        PROCESSING,
        CRAFTING,
        COOKING,
        STONECUTTING,
        SMITHING,
        STRUCTURE,
        VEIN,
        DEPOSIT,
        CHAIN,
        MATERIAL,
        INFO;

        /** the layouts up to SMITHING are craftable, and the planner can walk them */
        public boolean craftable() { return ordinal() <= SMITHING.ordinal(); }
    }

    /** A category without a symbol of its own. */
    public IndexCategory(Identifier id, String titleKey, @Nullable RecipeType<?> type, Layout layout, List<ItemStack> stations) {
        // An empty symbol makes icon() fall back to the first station.
        this(id, titleKey, type, layout, stations, ItemStack.EMPTY);
    }

    /**
     * The symbol when set, else the first station, else an empty stack.
     */
    public ItemStack icon() {
        if (!symbol.isEmpty()) return symbol;
        return stations.isEmpty() ? ItemStack.EMPTY : stations.getFirst();
    }
}
