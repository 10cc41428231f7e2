// Stand-in for the host: IRecipeCatalystRegistration, keeping which blocks and items craft each recipe type.
package mezz.jei.api.registration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import mezz.jei.api.recipe.types.IRecipeType;
import net.minecraft.world.level.ItemLike;

public class IRecipeCatalystRegistration {
    private final Map<IRecipeType<?>, List<ItemLike>> stations = new LinkedHashMap<>();

    public void addCraftingStation(IRecipeType<?> type, ItemLike... items) {
        stations.computeIfAbsent(type, t -> new ArrayList<>()).addAll(List.of(items));
    }

    public Map<IRecipeType<?>, List<ItemLike>> getCraftingStations() {
        return stations;
    }
}
