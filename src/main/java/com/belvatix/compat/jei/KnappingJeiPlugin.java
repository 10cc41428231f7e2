/*
 * Registers a JEI page for knapping recipes. JEI calls registerCategories to add the nested
 * Category, then registerRecipes takes every knapping recipe from KnappingClient's recipe list and
 * files it under TYPE, and registerRecipeCatalysts ties the page to the rock block. Category lays
 * out each recipe as an input slot, an arrow animated over the recipe's duration, an output slot
 * and a line of seconds below. Once the runtime is available, the wooden tools are removed from
 * the ingredient list.
 */
package com.belvatix.compat.jei;

import com.belvatix.client.knapping.KnappingClient;
import com.belvatix.knapping.Knapping;
import com.belvatix.knapping.KnappingRecipe;
import com.belvatix.knapping.WoodenTools;
import com.belvatix.nature.NatureBlocks;

import java.util.Locale;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Shows knapping recipes in JEI, read from the client's recipe list.
 */
@JeiPlugin
public class KnappingJeiPlugin implements IModPlugin {
    /**
     * The one key shared by the plugin's registrations and Category; recipes and the station land
     * on the page only because all of them use this same type.
     */
    public static final IRecipeType<KnappingRecipe> TYPE =
            IRecipeType.create("belvatix", "knapping", KnappingRecipe.class);

    @Override
    public Identifier getPluginUid() {
        return Identifier.fromNamespaceAndPath("belvatix", "knapping");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new Category(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Each RecipeHolder is unwrapped to its KnappingRecipe, because TYPE is typed on the bare
        // recipe class; an empty list leaves the page with no recipes.
        registration.addRecipes(TYPE, KnappingClient.recipes().byType(Knapping.TYPE.get())
                .stream().map(RecipeHolder::value).toList());
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // The knapping surface is the rock block in the world.
        registration.addCraftingStation(TYPE, NatureBlocks.ROCK.get());
    }

    /**
     * Each wooden tool item is wrapped in a one-count ItemStack, because the removal call takes
     * item stacks of VanillaTypes.ITEM_STACK.
     */
    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        // keep the wooden tools out of the ingredient list
        runtime.getIngredientManager().removeIngredientsAtRuntime(VanillaTypes.ITEM_STACK,
                WoodenTools.ITEMS.stream().map(ItemStack::new).toList());
    }

    /**
     * Fixed 120 by 42 card; TOP is the shared y of the input slot, the arrow and the output slot,
     * and the text line sits 22 pixels below it.
     */
    static final class Category extends AbstractRecipeCategory<KnappingRecipe> {
        private static final int WIDTH = 120;
        private static final int HEIGHT = 42;
        private static final int TOP = 4;

        Category(IGuiHelper gui) {
            super(TYPE, Component.translatable("jei.belvatix.knapping"),
                    gui.createDrawableItemLike(Knapping.ROCK_PICK_HEAD.get()), WIDTH, HEIGHT);
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, KnappingRecipe recipe, IFocusGroup focuses) {
            var input = builder.addInputSlot(14, TOP).setStandardSlotBackground();
            // Every item matching the ingredient goes into the one input slot as a stack sized to
            // the recipe's cost, so JEI cycles through the alternatives.
            recipe.input().ingredient().items()
                    .forEach(item -> input.add(new ItemStack(item, recipe.cost())));
            builder.addOutputSlot(88, TOP).setOutputSlotBackground().add(recipe.result().create());
        }

        @Override
        public void createRecipeExtras(IRecipeExtrasBuilder builder, KnappingRecipe recipe, IFocusGroup focuses) {
            // The arrow animates over the recipe's duration in ticks; Math.max keeps it at 1 or
            // more when the duration is zero or negative.
            builder.addAnimatedRecipeArrowWidget(Math.max(1, recipe.duration())).setPosition(46, TOP);
            // Ticks become seconds at 20 per second, formatted to one decimal in the root locale,
            // so 30 ticks shows as 1.5 whatever the player's locale.
            builder.addText(Component.translatable("jei.belvatix.knapping_line",
                            String.format(Locale.ROOT, "%.1f", recipe.duration() / 20.0)),
                    WIDTH, 16).setPosition(0, TOP + 22).setColor(0xFF404040);
        }
    }
}
