// Stand-in for the host: IRecipeSlotBuilder, one recipe slot being laid out; it keeps its ingredients and serves as the slot's view.
package mezz.jei.api.gui.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import mezz.jei.api.gui.ingredient.IRecipeSlotRichTooltipCallback;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.RecipeIngredientRole;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

public class IRecipeSlotBuilder implements IRecipeSlotView {
    private final RecipeIngredientRole role;
    private final int x;
    private final int y;
    private final List<Object> ingredients = new ArrayList<>();
    private final List<IRecipeSlotRichTooltipCallback> tooltipCallbacks = new ArrayList<>();

    public IRecipeSlotBuilder(RecipeIngredientRole role, int x, int y) {
        this.role = role;
        this.x = x;
        this.y = y;
    }

    @Override
    public RecipeIngredientRole getRole() {
        return role;
    }

    @Override
    public <T> Stream<T> getIngredients(IIngredientType<T> type) {
        return ingredients.stream().filter(type.ingredientClass()::isInstance).map(i -> (T) i);
    }

    /**
     * This setter, its output twin and setFluidRenderer only return this here; JEI records such
     * settings to draw the slot.
     */
    public IRecipeSlotBuilder setStandardSlotBackground() {
        return this;
    }

    public IRecipeSlotBuilder setOutputSlotBackground() {
        return this;
    }

    public IRecipeSlotBuilder add(ItemStack stack) {
        ingredients.add(stack);
        return this;
    }

    public IRecipeSlotBuilder add(ItemStackTemplate template) {
        return add(template.create());
    }

    public IRecipeSlotBuilder add(Fluid fluid, long amount) {
        ingredients.add(new FluidStack(fluid, (int) amount));
        return this;
    }

    public IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks) {
        ingredients.addAll(stacks);
        return this;
    }

    public IRecipeSlotBuilder setFluidRenderer(long capacity, boolean showCapacity, int width, int height) {
        return this;
    }

    /**
     * Callbacks are kept but never run here, while JEI calls them when it builds the slot's
     * tooltip.
     */
    public IRecipeSlotBuilder addRichTooltipCallback(IRecipeSlotRichTooltipCallback callback) {
        tooltipCallbacks.add(callback);
        return this;
    }
}
