// Stand-in for the host: IRecipeSlotsView, the laid-out slots of one recipe.
package mezz.jei.api.gui.ingredient;

import java.util.List;
import mezz.jei.api.recipe.RecipeIngredientRole;

@FunctionalInterface
public interface IRecipeSlotsView {
    List<IRecipeSlotView> getSlotViews();

    default List<IRecipeSlotView> getSlotViews(RecipeIngredientRole role) {
        return getSlotViews().stream().filter(slot -> slot.getRole() == role).toList();
    }
}
