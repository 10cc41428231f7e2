// Stand-in for the host: IRecipeCategoryRegistration, keeping the categories plugins add.
package mezz.jei.api.registration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;

/**
 * A class here, keeping added categories in a list; JEI's is an interface.
 */
public class IRecipeCategoryRegistration {
    private final IJeiHelpers helpers;
    private final List<AbstractRecipeCategory<?>> categories = new ArrayList<>();

    public IRecipeCategoryRegistration(IJeiHelpers helpers) {
        this.helpers = helpers;
    }

    public IJeiHelpers getJeiHelpers() {
        return helpers;
    }

    public void addRecipeCategories(AbstractRecipeCategory<?>... added) {
        Collections.addAll(categories, added);
    }

    public List<AbstractRecipeCategory<?>> getCategories() {
        return categories;
    }
}
