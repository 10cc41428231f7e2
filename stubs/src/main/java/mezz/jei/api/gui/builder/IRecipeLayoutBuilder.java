// Stand-in for the host: IRecipeLayoutBuilder, collecting the slots a category lays out for one recipe.
package mezz.jei.api.gui.builder;

import java.util.ArrayList;
import java.util.List;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeIngredientRole;

/**
 * Unlike JEI's builder, this one also acts as the slots view and returns its own live list of
 * added slots.
 */
public class IRecipeLayoutBuilder implements IRecipeSlotsView {
    private final List<IRecipeSlotView> slots = new ArrayList<>();

    public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
        IRecipeSlotBuilder slot = new IRecipeSlotBuilder(role, x, y);
        slots.add(slot);
        return slot;
    }

    public IRecipeSlotBuilder addInputSlot(int x, int y) {
        return addSlot(RecipeIngredientRole.INPUT, x, y);
    }

    public IRecipeSlotBuilder addOutputSlot(int x, int y) {
        return addSlot(RecipeIngredientRole.OUTPUT, x, y);
    }

    @Override
    public List<IRecipeSlotView> getSlotViews() {
        return slots;
    }
}
