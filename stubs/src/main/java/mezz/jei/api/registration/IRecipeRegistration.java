// Stand-in for the host: IRecipeRegistration, keeping the recipes and ingredient info pages plugins add.
package mezz.jei.api.registration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import mezz.jei.api.recipe.types.IRecipeType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

/**
 * A class here that only keeps what is added; JEI's is an interface.
 */
public class IRecipeRegistration {
    private final Map<IRecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    private final Map<ItemLike, List<Component>> ingredientInfo = new LinkedHashMap<>();

    public <T> void addRecipes(IRecipeType<T> type, List<T> added) {
        recipes.computeIfAbsent(type, t -> new ArrayList<>()).addAll(added);
    }

    public void addIngredientInfo(ItemLike item, Component... lines) {
        ingredientInfo.computeIfAbsent(item, i -> new ArrayList<>()).addAll(List.of(lines));
    }

    public Map<IRecipeType<?>, List<Object>> getRecipes() {
        return recipes;
    }

    public Map<ItemLike, List<Component>> getIngredientInfo() {
        return ingredientInfo;
    }
}
