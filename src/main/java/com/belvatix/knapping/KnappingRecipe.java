/*
 * Defines a recipe that turns one item matching a sized ingredient into a result stack over a
 * number of ticks. The map codec reads it from data, where duration is optional, and the stream
 * codec sends the same three values to clients in constructor order. Matching tests only the item
 * against the ingredient, never the count, which callers read through cost and must check and
 * remove themselves. Serializer, type and book category come from suppliers resolved each time
 * they are asked for.
 */
package com.belvatix.knapping;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.belvatix.recipe.ModRecipes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/**
 * A knapping recipe: one sized ingredient input, one result,
 * and a duration in ticks.
 */
public class KnappingRecipe implements Recipe<SingleRecipeInput> {
    /**
     * Used when the data has no "duration" field.
     */
    public final static int DEFAULT_DURATION = 30;

    /**
     * A recipe without "duration" gets 30 ticks; zero or a negative value fails to decode, because
     * the field must be a positive int.
     */
    public final static MapCodec<KnappingRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            SizedIngredient.NESTED_CODEC.fieldOf("input").forGetter(KnappingRecipe::input),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(KnappingRecipe::result),
            ExtraCodecs.POSITIVE_INT.optionalFieldOf("duration", DEFAULT_DURATION).forGetter(KnappingRecipe::duration)
    ).apply(i, KnappingRecipe::new));
    /**
     * VAR_INT does not check that the value is positive, so the duration is only checked when data
     * is loaded, not when it is received; the three fields must stay in the constructor's
     * parameter order.
     */
    public final static StreamCodec<RegistryFriendlyByteBuf, KnappingRecipe> STREAM_CODEC = StreamCodec.composite(
            SizedIngredient.STREAM_CODEC, KnappingRecipe::input,
            ItemStackTemplate.STREAM_CODEC, KnappingRecipe::result,
            ByteBufCodecs.VAR_INT, KnappingRecipe::duration,
            KnappingRecipe::new
    );

    private final SizedIngredient input;
    private final ItemStackTemplate result;
    private final int duration;

    public KnappingRecipe(SizedIngredient input, ItemStackTemplate result, int duration) {
        this.input = input;
        this.result = result;
        this.duration = duration;
    }

    public SizedIngredient input() {
        return this.input;
    }

    public ItemStackTemplate result() {
        return this.result;
    }

    public int duration() {
        return this.duration;
    }

    /** How many input items one craft costs. */
    public int cost() {
        // For example, an ingredient with a count of 2 makes each craft take two items.
        return this.input.count();
    }

    /** Whether this item can be knapped. */
    public boolean accepts(ItemStack stack) {
        // An empty stack is rejected before the ingredient is tested.
        return !stack.isEmpty() && this.input.ingredient().test(stack);
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        return this.accepts(input.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input) {
        // The input is ignored, and each call creates a new stack from the template, so callers
        // can change the returned stack without touching the recipe.
        return this.result.create();
    }

    // Workpieces aren't part of the general recipe book.
    public boolean isSpecial() {
        return true;
    }

    public boolean showNotification() {
        return false;
    }

    public String group() {
        return "";
    }

    public RecipeSerializer<KnappingRecipe> getSerializer() {
        return Knapping.SERIALIZER.get();
    }

    @Override
    public RecipeType<KnappingRecipe> getType() {
        return Knapping.TYPE.get();
    }

    @Override
    public PlacementInfo placementInfo() {
        // The recipe book cannot place these ingredients into a grid.
        return PlacementInfo.NOT_PLACEABLE;
    }

    public RecipeBookCategory recipeBookCategory() {
        return ModRecipes.MACHINE_CATEGORY.get();
    }
}
