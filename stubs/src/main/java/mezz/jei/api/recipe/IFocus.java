// Stand-in for the host: IFocus, an ingredient looked up as a recipe's input or output.
package mezz.jei.api.recipe;

import mezz.jei.api.ingredients.IIngredientType;

public record IFocus<T>(RecipeIngredientRole role, IIngredientType<T> type, T value) {
}
