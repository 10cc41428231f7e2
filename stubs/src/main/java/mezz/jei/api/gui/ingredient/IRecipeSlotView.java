// Stand-in for the host: IRecipeSlotView, one laid-out slot of a recipe and the ingredients it shows.
package mezz.jei.api.gui.ingredient;

import java.util.Optional;
import java.util.stream.Stream;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.RecipeIngredientRole;
import net.minecraft.world.item.ItemStack;

public interface IRecipeSlotView {
    RecipeIngredientRole getRole();

    <T> Stream<T> getIngredients(IIngredientType<T> type);

    default Optional<ItemStack> getDisplayedItemStack() {
        return getIngredients(mezz.jei.api.constants.VanillaTypes.ITEM_STACK).findFirst();
    }
}
