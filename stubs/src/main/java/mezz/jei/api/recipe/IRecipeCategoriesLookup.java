// Stand-in for the host: IRecipeCategoriesLookup, the categories that hold a recipe with the given focus.
package mezz.jei.api.recipe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import net.minecraft.world.item.ItemStack;

/**
 * Only limitFocus and get are offered here; JEI's lookup also has limitTypes and includeHidden.
 */
public class IRecipeCategoriesLookup {
    private final List<AbstractRecipeCategory<?>> categories;
    private final Map<IRecipeType<?>, List<Object>> recipes;
    private final List<IFocus<?>> focuses = new ArrayList<>();

    IRecipeCategoriesLookup(List<AbstractRecipeCategory<?>> categories, Map<IRecipeType<?>, List<Object>> recipes) {
        this.categories = categories;
        this.recipes = recipes;
    }

    public IRecipeCategoriesLookup limitFocus(Collection<? extends IFocus<?>> added) {
        focuses.addAll(added);
        return this;
    }

    public Stream<AbstractRecipeCategory<?>> get() {
        return categories.stream().filter(this::matches);
    }

    private boolean matches(AbstractRecipeCategory<?> category) {
        List<Object> list = recipes.getOrDefault(category.getRecipeType(), List.of());
        if (focuses.isEmpty()) return !list.isEmpty();
        for (Object recipe : list) {
            IRecipeLayoutBuilder layout = new IRecipeLayoutBuilder();
            setRecipe(category, layout, recipe);
            for (IFocus<?> focus : focuses)
                for (IRecipeSlotView slot : layout.getSlotViews(focus.role()))
                    if (slot.getIngredients(focus.type()).anyMatch(i -> same(i, focus.value()))) return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static <T> void setRecipe(AbstractRecipeCategory<T> category, IRecipeLayoutBuilder layout, Object recipe) {
        category.setRecipe(layout, (T) recipe, new IFocusGroup());
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof ItemStack x && b instanceof ItemStack y) return x.getItem() == y.getItem();
        return a.equals(b);
    }
}
