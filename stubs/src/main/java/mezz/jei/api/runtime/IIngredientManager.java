// Stand-in for the host: IIngredientManager, the ingredient list; keeps what plugins hide from it.
package mezz.jei.api.runtime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import mezz.jei.api.ingredients.IIngredientType;

public class IIngredientManager {
    private final List<Object> removed = new ArrayList<>();

    public <V> void removeIngredientsAtRuntime(IIngredientType<V> type, Collection<V> ingredients) {
        removed.addAll(ingredients);
    }

    public List<Object> getRemoved() {
        return removed;
    }
}
