// Stand-in for the host: RecipeTypes, the recipe viewer categories of the host's own recipes.
package mezz.jei.api.constants;

import mezz.jei.api.recipe.types.IRecipeType;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SmeltingRecipe;

/**
 * Only crafting and smelting are defined here; JEI's RecipeTypes also covers others, such as
 * blasting, smoking and stonecutting.
 */
public final class RecipeTypes {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final IRecipeType<RecipeHolder<CraftingRecipe>> CRAFTING = IRecipeType.create("minecraft", "crafting", (Class) RecipeHolder.class);
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final IRecipeType<RecipeHolder<SmeltingRecipe>> SMELTING = IRecipeType.create("minecraft", "smelting", (Class) RecipeHolder.class);

    private RecipeTypes() {
    }
}
