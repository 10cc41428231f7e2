// Stand-in for the host: IRecipeType, written from the mod's calls.
package mezz.jei.api.recipe.types;

public class IRecipeType<T> {
}
