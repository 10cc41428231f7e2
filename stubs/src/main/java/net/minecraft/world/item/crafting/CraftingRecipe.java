// Stand-in for the host: a recipe made in a crafting grid.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

public interface CraftingRecipe extends Recipe<CraftingInput> {
    RecipeBookCategory CRAFTING_MISC = new RecipeBookCategory();

    @Override
    default RecipeType<CraftingRecipe> getType() { return RecipeType.CRAFTING; }

    @Override
    RecipeSerializer<? extends CraftingRecipe> getSerializer();

    /**
     * Every crafting recipe gets the misc tab in this stub; the game picks the tab from the
     * recipe's crafting book category.
     */
    @Override
    default RecipeBookCategory recipeBookCategory() { return CRAFTING_MISC; }

    default NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        NonNullList<ItemStack> left = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            ItemStackTemplate remainder = stack.isEmpty() ? null : stack.getCraftingRemainder();
            if (remainder != null) left.set(i, remainder.create());
        }
        return left;
    }
}
