// Stand-in for the host: AbstractRecipeCategory, written from the mod's calls.
package mezz.jei.api.recipe.category;

public class AbstractRecipeCategory<T> {
}
