// Stand-in for the host: a brewing stand recipe (a potion plus a reagent gives a new potion).
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

public class BrewingRecipe implements Recipe<RecipeInput> {
    private static final RecipeBookCategory CATEGORY = new RecipeBookCategory();

    private final PotionIngredient input;
    private final PotionIngredient reagent;
    private final ItemStackTemplate output;
    private final RecipeSerializer<BrewingRecipe> serializer;

    public BrewingRecipe(PotionIngredient input, PotionIngredient reagent, ItemStackTemplate output,
                         RecipeSerializer<BrewingRecipe> serializer) {
        this.input = input;
        this.reagent = reagent;
        this.output = output;
        this.serializer = serializer;
    }

    public PotionIngredient getInput() { return input; }

    public PotionIngredient getReagent() { return reagent; }

    public ItemStackTemplate getOutput() { return output; }

    @Override
    public boolean matches(RecipeInput in, Level level) {
        return in.size() >= 2 && input.test(in.getItem(0)) && reagent.test(in.getItem(1));
    }

    @Override
    public ItemStack assemble(RecipeInput in) { return output.create(); }

    @Override
    public RecipeSerializer<BrewingRecipe> getSerializer() { return serializer; }

    @Override
    public RecipeType<BrewingRecipe> getType() { return RecipeType.BREWING; }

    @Override
    public PlacementInfo placementInfo() { return PlacementInfo.NOT_PLACEABLE; }

    @Override
    public RecipeBookCategory recipeBookCategory() { return CATEGORY; }
}
