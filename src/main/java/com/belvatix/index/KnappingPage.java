/*
 * Turns knapping recipes into recipe index entries. category() builds the page description from
 * the knapping recipe type and id, with a rock stack and a rock pick head stack; convert() maps
 * one recipe onto an IndexRecipe, using the display context to list the accepted input stacks.
 */
package com.belvatix.index;

import com.belvatix.knapping.Knapping;
import com.belvatix.knapping.KnappingRecipe;
import com.belvatix.nature.NatureBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;

/** The recipe index page for knapping. */
final class KnappingPage {

    static IndexCategory category() {
        return new IndexCategory(Knapping.ID, "jei.belvatix.knapping", (RecipeType) Knapping.TYPE.get(),
                IndexCategory.Layout.MACHINE, List.of(new ItemStack((ItemLike) NatureBlocks.ROCK.get())),
                new ItemStack((ItemLike) Knapping.ROCK_PICK_HEAD.get()));
    }

    static IndexRecipe convert(Identifier id, IndexCategory category, KnappingRecipe recipe, ContextMap display) {
        List<ItemStack> rocks = new ArrayList<>();
        // Every stack the input accepts, at the recipe's cost.
        for (var stack : recipe.input().ingredient().display().resolveForStacks(display)) {
            // The count is set to the recipe's cost, so with a cost of 3 each alternative rock
            // shows as a stack of 3.
            rocks.add(stack.copyWithCount(recipe.cost()));
        }
        // All alternatives share one input slot, and the single output slot holds a fresh result
        // stack paired with 1f.
        return new IndexRecipe(id, category, List.of(IndexRecipe.Slot.items(rocks)), List.of(),
                List.of(IndexRecipe.Slot.item(recipe.result().create(), 1f)),
                recipe.duration(), 0, 0, 0,
                List.of(Component.translatable("jei.belvatix.knapping_note")),
                null, List.of());
    }

    private KnappingPage() {}
}
