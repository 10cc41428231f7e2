// Stand-in for the host: IIngredientType, a kind of ingredient the recipe viewer shows (items, fluids).
package mezz.jei.api.ingredients;

public record IIngredientType<T>(Class<? extends T> ingredientClass) {
}
