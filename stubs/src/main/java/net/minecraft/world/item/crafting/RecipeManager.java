// Stand-in for the host: the server's recipes and the lookups machines use.
package net.minecraft.world.item.crafting;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private RecipeMap recipes = RecipeMap.EMPTY;

    public RecipeMap recipeMap() { return recipes; }

    public void replaceRecipes(Iterable<RecipeHolder<?>> holders) {
        this.recipes = RecipeMap.create(holders);
    }

    public Optional<RecipeHolder<?>> byKey(ResourceKey<Recipe<?>> id) {
        return Optional.ofNullable(recipes.byKey(id));
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        return recipes.getRecipesFor(type, input, level).findFirst();
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input,
                                                                                              Level level, RecipeHolder<T> hint) {
        if (hint != null && recipes.byKey(hint.id()) == hint && hint.value().matches(input, level)) return Optional.of(hint);
        return getRecipeFor(type, input, level);
    }

    public static <I extends RecipeInput, T extends Recipe<I>> CachedCheck<I, T> createCheck(RecipeType<T> type) {
        return new CachedCheck<>() {
            private ResourceKey<Recipe<?>> last;

            // The cached check takes any Level and returns empty unless it is a ServerLevel. In
            // vanilla, the check's parameter is typed as a ServerLevel.
            @Override
            public Optional<RecipeHolder<T>> getRecipeFor(I input, Level level) {
                if (!(level instanceof ServerLevel server)) return Optional.empty();
                RecipeManager manager = server.recipeAccess();
                Optional<RecipeHolder<T>> found = manager.getRecipeFor(type, input, level, lastHolder(manager));
                found.ifPresent(h -> last = h.id());
                return found;
            }

            @SuppressWarnings("unchecked")
            private RecipeHolder<T> lastHolder(RecipeManager manager) {
                if (last == null) return null;
                RecipeHolder<?> holder = manager.recipes.byKey(last);
                return holder != null && holder.value().getType() == type ? (RecipeHolder<T>) holder : null;
            }
        };
    }

    public interface CachedCheck<I extends RecipeInput, T extends Recipe<I>> {
        Optional<RecipeHolder<T>> getRecipeFor(I input, Level level);
    }
}
