// Stand-in for the host: IRecipeManager, looking up the registered categories and recipes.
package mezz.jei.api.recipe;

import java.util.List;
import java.util.Map;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

/**
 * Here a class over the given lists; JEI's is an interface.
 */
public class IRecipeManager {
    private final List<AbstractRecipeCategory<?>> categories;
    private final Map<IRecipeType<?>, List<Object>> recipes;

    public IRecipeManager(List<AbstractRecipeCategory<?>> categories, Map<IRecipeType<?>, List<Object>> recipes) {
        this.categories = categories;
        this.recipes = recipes;
    }

    public IRecipeCategoriesLookup createRecipeCategoryLookup() {
        return new IRecipeCategoriesLookup(categories, recipes);
    }
}
