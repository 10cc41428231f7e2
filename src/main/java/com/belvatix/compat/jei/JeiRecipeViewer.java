/*
 * Connects JEI to the shared RecipeViewers registry. Each runtime JEI hands over is stored in a
 * static field, and on the first one only a viewer is registered under "jei". That viewer reports
 * itself available while a runtime is held and opens JEI's recipe screen for an item's recipes or
 * uses. When the runtime goes away the field is cleared, so the viewer stays registered but
 * reports unavailable until a new runtime arrives.
 */
package com.belvatix.compat.jei;

import com.belvatix.lib.integration.RecipeViewers;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * JEI behind the shared {@link RecipeViewers} interface: shows the recipes or
 * uses of an item stack.
 */
@JeiPlugin
public final class JeiRecipeViewer implements IModPlugin {

    /**
     * Static so the single registered viewer always reads the latest runtime across reloads.
     */
    private static @Nullable IJeiRuntime runtime;
    private static boolean registered;

    @Override
    public Identifier getPluginUid() {
        return Identifier.fromNamespaceAndPath("belvatix", "recipe_viewer");
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        runtime = jeiRuntime;
        // The flag stops a later runtime from registering a second viewer; the new runtime has
        // already been stored above.
        if (registered) {
            return;
        }
        registered = true;
        RecipeViewers.register("jei", false, new RecipeViewers.Viewer() {
            @Override
            public boolean available() {
                return runtime != null;
            }

            @Override
            public boolean show(ItemStack stack, boolean uses) {
                // Read once into a local, so the null check and every call below use the same
                // runtime.
                IJeiRuntime now = runtime;
                if (now == null || stack.isEmpty()) {
                    return false;
                }
                // Open the recipes screen only when some category matches the focus.
                IFocus<ItemStack> focus = now.getJeiHelpers().getFocusFactory().createFocus(
                        uses ? RecipeIngredientRole.INPUT : RecipeIngredientRole.OUTPUT,
                        VanillaTypes.ITEM_STACK, stack);
                var lookup = now.getRecipeManager().createRecipeCategoryLookup()
                        .limitFocus(List.of(focus));
                // When no category matches, no screen is opened and false tells the caller nothing
                // was shown.
                if (lookup.get().findAny().isEmpty()) {
                    return false;
                }
                now.getRecipesGui().show(focus);
                return true;
            }
        });
    }

    @Override
    public void onRuntimeUnavailable() {
        runtime = null;
    }
}
