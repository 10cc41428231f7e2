// Stand-in for the host: a kind of recipe (crafting, smelting, a machine's own...).
package net.minecraft.world.item.crafting;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> CRAFTING = register("crafting");
    RecipeType<SmeltingRecipe> SMELTING = register("smelting");
    RecipeType<Recipe<SingleRecipeInput>> BLASTING = register("blasting");
    RecipeType<Recipe<SingleRecipeInput>> SMOKING = register("smoking");
    RecipeType<Recipe<SingleRecipeInput>> CAMPFIRE_COOKING = register("campfire_cooking");
    RecipeType<Recipe<SingleRecipeInput>> STONECUTTING = register("stonecutting");
    RecipeType<Recipe<?>> SMITHING = register("smithing");
    RecipeType<BrewingRecipe> BREWING = register("brewing");

    static <T extends Recipe<?>> RecipeType<T> simple(Identifier id) {
        return new RecipeType<>() {
            @Override
            public String toString() { return id.toString(); }
        };
    }

    /**
     * The toString of each built-in type gives the namespaced id, such as "minecraft:smelting". In
     * vanilla, register's anonymous type returns only the bare name.
     */
    private static <T extends Recipe<?>> RecipeType<T> register(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        RecipeType<T> type = simple(id);
        BuiltInRegistries.RECIPE_TYPE.register(id, type);
        return type;
    }
}
