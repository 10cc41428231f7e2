// Stand-in for the host: ITypedIngredient, one ingredient together with its type.
package mezz.jei.api.ingredients;

import java.util.Optional;

public interface ITypedIngredient<T> {
    IIngredientType<T> getType();

    T getIngredient();

    default <V> Optional<V> getIngredient(IIngredientType<V> type) {
        Object ingredient = getIngredient();
        return type.equals(getType()) && type.ingredientClass().isInstance(ingredient)
                ? Optional.<V>of(type.ingredientClass().cast(ingredient)) : Optional.empty();
    }
}
