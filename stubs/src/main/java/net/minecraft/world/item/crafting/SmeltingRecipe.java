// Stand-in for the host: a furnace recipe.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.display.FurnaceRecipeDisplay;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.Level;

public class SmeltingRecipe implements Recipe<SingleRecipeInput> {
    private static final RecipeBookCategory CATEGORY = new RecipeBookCategory();

    /**
     * The codec has no "category" field. Vanilla reads one for cooking recipes and uses it to pick
     * a recipe book tab.
     */
    public static final MapCodec<SmeltingRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.STRING.optionalFieldOf("group", "").forGetter(SmeltingRecipe::group),
            Ingredient.CODEC.fieldOf("ingredient").forGetter(SmeltingRecipe::input),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(SmeltingRecipe::result),
            Codec.FLOAT.optionalFieldOf("experience", 0.0F).forGetter(SmeltingRecipe::experience),
            Codec.INT.optionalFieldOf("cookingtime", 200).forGetter(SmeltingRecipe::cookingTime)
    ).apply(i, SmeltingRecipe::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, SmeltingRecipe> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, SmeltingRecipe::group,
            Ingredient.CONTENTS_STREAM_CODEC, SmeltingRecipe::input,
            ItemStackTemplate.STREAM_CODEC, SmeltingRecipe::result,
            ByteBufCodecs.FLOAT, SmeltingRecipe::experience,
            ByteBufCodecs.VAR_INT, SmeltingRecipe::cookingTime,
            SmeltingRecipe::new);

    public static final RecipeSerializer<SmeltingRecipe> SERIALIZER = new RecipeSerializer<>(MAP_CODEC, STREAM_CODEC);

    private final String group;
    private final Ingredient input;
    private final ItemStackTemplate result;
    private final float experience;
    private final int cookingTime;

    public SmeltingRecipe(String group, Ingredient input, ItemStackTemplate result, float experience, int cookingTime) {
        this.group = group;
        this.input = input;
        this.result = result;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    public Ingredient input() { return input; }

    private ItemStackTemplate result() { return result; }

    public int cookingTime() { return cookingTime; }

    public float experience() { return experience; }

    @Override
    public String group() { return group; }

    @Override
    public boolean matches(SingleRecipeInput in, Level level) { return input.test(in.item()); }

    @Override
    public ItemStack assemble(SingleRecipeInput in) { return result.create(); }

    @Override
    public RecipeSerializer<SmeltingRecipe> getSerializer() { return SERIALIZER; }

    @Override
    public RecipeType<SmeltingRecipe> getType() { return RecipeType.SMELTING; }

    @Override
    public PlacementInfo placementInfo() { return PlacementInfo.create(List.of(input)); }

    /**
     * Every smelting recipe shares one category. Vanilla picks the furnace food, blocks or misc
     * tab from the recipe's cooking category.
     */
    @Override
    public RecipeBookCategory recipeBookCategory() { return CATEGORY; }

    @Override
    public List<RecipeDisplay> display() {
        // The fuel and station slots are empty. Vanilla shows any fuel and a furnace.
        return List.of(new FurnaceRecipeDisplay(input.display(), new SlotDisplay.Empty(),
                new SlotDisplay.ItemStackSlotDisplay(result), new SlotDisplay.Empty(), cookingTime, experience));
    }
}
