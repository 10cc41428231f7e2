package com.belvatix.client;

import com.belvatix.machine.AdvancedProcess;
import com.belvatix.machine.ProcessKind;
import com.belvatix.recipe.MachineRecipe;
import com.belvatix.recipe.ModRecipes;
import com.belvatix.recipe.ProcessingRecipe;

import java.util.List;

import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeMap;

/**
 * The client's copy of the machine-recipe set, as last received from the server.
 */
public final class ClientMachineRecipes {
    /**
     * Until the server sends a set, every lookup returns an empty list.
     */
    private static RecipeMap recipes = RecipeMap.EMPTY;

    /**
     * Replaces the whole set; nothing from an earlier sync is kept.
     */
    public static void set(RecipeMap received) {
        recipes = received;
    }

    /** The synced recipes registered against {@code kind}. */
    public static List<MachineRecipe> get(ProcessKind kind) {
        // The returned list is unmodifiable and reflects the set held at call time.
        return recipes.byType(ModRecipes.type(kind)).stream().map(RecipeHolder::value).toList();
    }

    /** The synced {@link ProcessingRecipe}s of {@code kind}. */
    public static List<ProcessingRecipe> get(AdvancedProcess kind) {
        return recipes.byType(ModRecipes.processingType(kind)).stream().map(RecipeHolder::value).toList();
    }

    private ClientMachineRecipes() {
    }
}
