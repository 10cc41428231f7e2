// Stand-in for the host: IFocusFactory, making focuses.
package mezz.jei.api.recipe;

import mezz.jei.api.ingredients.IIngredientType;

public class IFocusFactory {
    public <V> IFocus<V> createFocus(RecipeIngredientRole role, IIngredientType<V> type, V ingredient) {
        return new IFocus<>(role, type, ingredient);
    }
}
