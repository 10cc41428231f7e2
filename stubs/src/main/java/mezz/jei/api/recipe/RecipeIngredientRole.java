// Stand-in for the host: RecipeIngredientRole, written from the mod's calls.
package mezz.jei.api.recipe;

public class RecipeIngredientRole {
}
