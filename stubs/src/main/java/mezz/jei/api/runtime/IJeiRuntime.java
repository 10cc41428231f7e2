// Stand-in for the host: IJeiRuntime, the running recipe viewer handed to plugins once everything is registered.
package mezz.jei.api.runtime;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IRecipeManager;

/**
 * A class here; its ingredient manager and recipes view only record calls.
 */
public class IJeiRuntime {
    private final IJeiHelpers helpers;
    private final IRecipeManager recipeManager;
    private final IIngredientManager ingredientManager = new IIngredientManager();
    private final IRecipesGui recipesGui = new IRecipesGui();

    public IJeiRuntime(IJeiHelpers helpers, IRecipeManager recipeManager) {
        this.helpers = helpers;
        this.recipeManager = recipeManager;
    }

    public IJeiHelpers getJeiHelpers() {
        return helpers;
    }

    public IRecipeManager getRecipeManager() {
        return recipeManager;
    }

    public IIngredientManager getIngredientManager() {
        return ingredientManager;
    }

    public IRecipesGui getRecipesGui() {
        return recipesGui;
    }
}
