// Stand-in for the host: IRecipeTransferError, written from the mod's calls.
package mezz.jei.api.recipe.transfer;

public class IRecipeTransferError {
}
