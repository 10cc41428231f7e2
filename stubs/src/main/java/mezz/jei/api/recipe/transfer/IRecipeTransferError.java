// Stand-in for the host: IRecipeTransferError, why a recipe cannot be moved into a menu, with the slots that are short.
package mezz.jei.api.recipe.transfer;

import java.util.List;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import net.minecraft.network.chat.Component;

public record IRecipeTransferError(Component message, List<IRecipeSlotView> missingSlots) {
}
