/*
 * A single-input recipe shared by every ProcessKind. The kind is not part of the serialized data:
 * mapCodec() and streamCodec() take it as a parameter and bake it into each decoded recipe.
 * getSerializer() and getType() then use the kind to look up its entries in ModRecipes. matches()
 * tests only the one input stack, and assemble() builds only the main result from its template.
 */
package com.belvatix.recipe;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.belvatix.machine.ProcessKind;

import java.util.Optional;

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
 * The single recipe class behind every ProcessKind: a sized input, a result, a duration in ticks and an
 * optional byproduct. Each kind registers its own RecipeType + serializer (see ModRecipes); only the data
 * shape is shared.
 */
public class MachineRecipe implements Recipe<SingleRecipeInput> {

    /**
     * The kind is not serialized. The codec factories supply it so that getSerializer() and
     * getType() can find this kind's registry entries.
     */
    private final ProcessKind kind;
    private final SizedIngredient input;
    private final ItemStackTemplate result;
    private final int duration;
    private final Optional<ProcessingRecipe.ChanceOutput> byproduct;

    public MachineRecipe(ProcessKind kind, SizedIngredient input, ItemStackTemplate result, int duration,
                         Optional<ProcessingRecipe.ChanceOutput> byproduct) {
        this.kind = kind;
        this.input = input;
        this.result = result;
        this.duration = duration;
        this.byproduct = byproduct;
    }

    public static MapCodec<MachineRecipe> mapCodec(ProcessKind kind) {
        // When absent, duration defaults to 200 ticks, and it must be positive when present. A
        // missing byproduct decodes as an empty Optional.
        return RecordCodecBuilder.mapCodec(i -> i.group(
                SizedIngredient.NESTED_CODEC.fieldOf("input").forGetter(MachineRecipe::input),
                ItemStackTemplate.CODEC.fieldOf("result").forGetter(MachineRecipe::result),
                ExtraCodecs.POSITIVE_INT.optionalFieldOf("duration", 200).forGetter(MachineRecipe::duration),
                ProcessingRecipe.ChanceOutput.CODEC.optionalFieldOf("byproduct").forGetter(MachineRecipe::byproduct)
        ).apply(i, (input, result, duration, byproduct) ->
                new MachineRecipe(kind, input, result, duration, byproduct)));
    }

    public static StreamCodec<RegistryFriendlyByteBuf, MachineRecipe> streamCodec(ProcessKind kind) {
        // The network form writes the fields in the order listed here. Duration is sent as a
        // VarInt with no positivity check, unlike the map codec.
        return StreamCodec.composite(
                SizedIngredient.STREAM_CODEC, MachineRecipe::input,
                ItemStackTemplate.STREAM_CODEC, MachineRecipe::result,
                ByteBufCodecs.VAR_INT, MachineRecipe::duration,
                ByteBufCodecs.optional(ProcessingRecipe.ChanceOutput.STREAM_CODEC), MachineRecipe::byproduct,
                (input, result, duration, byproduct) -> new MachineRecipe(kind, input, result, duration, byproduct)
        );
    }

    public SizedIngredient input() { return input; }
    public ItemStackTemplate result() { return result; }
    public int duration() { return duration; }
    public Optional<ProcessingRecipe.ChanceOutput> byproduct() { return byproduct; }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        // Only the single input stack is tested; the recipe has no other slots or fluids to check.
        return this.input.test(input.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input) {
        // Neither the byproduct nor input consumption is handled here; only the main result is
        // created from its template.
        return result.create();
    }

    // Special recipes with no unlock notification and no crafting-menu placement.
    @Override
    public boolean isSpecial() { return true; }

    @Override
    public boolean showNotification() { return false; }

    @Override
    public String group() { return ""; }

    @Override
    public RecipeSerializer<MachineRecipe> getSerializer() {
        // Resolves the serializer registered for this recipe's kind, so it works only after
        // ModRecipes' registers have bound.
        return ModRecipes.serializer(kind);
    }

    @Override
    public RecipeType<MachineRecipe> getType() {
        return ModRecipes.type(kind);
    }

    /**
     * NOT_PLACEABLE stops the recipe book from trying to place ingredients into a grid.
     */
    @Override
    public PlacementInfo placementInfo() { return PlacementInfo.NOT_PLACEABLE; }

    @Override
    public RecipeBookCategory recipeBookCategory() { return ModRecipes.MACHINE_CATEGORY.get(); }
}
