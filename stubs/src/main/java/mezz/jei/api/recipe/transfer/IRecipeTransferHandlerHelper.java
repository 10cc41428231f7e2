// Stand-in for the host: IRecipeTransferHandlerHelper, written from the mod's calls.
package mezz.jei.api.recipe.transfer;

public class IRecipeTransferHandlerHelper {
}
