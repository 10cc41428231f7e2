// Stand-in for the host: IRecipeTransferHandler, written from the mod's calls.
package mezz.jei.api.recipe.transfer;

public interface IRecipeTransferHandler<T, U> {
}
