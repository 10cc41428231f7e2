// Stand-in for the host: a crafting recipe with a fixed pattern (mirrored patterns match too).
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    /**
     * This codec has no "category" or "show_notification" field, so those keys are ignored.
     * Vanilla reads both.
     */
    public static final MapCodec<ShapedRecipe> MAP_CODEC = RecordCodecBuilder.<ShapedRecipe>mapCodec(i -> i.group(
            Codec.STRING.optionalFieldOf("group", "").forGetter(ShapedRecipe::group),
            Codec.unboundedMap(Codec.STRING, Ingredient.CODEC).fieldOf("key").forGetter(ShapedRecipe::key),
            Codec.STRING.listOf().fieldOf("pattern").forGetter(ShapedRecipe::pattern),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(ShapedRecipe::result)
    ).apply(i, ShapedRecipe::new)).validate(ShapedRecipe::check);

    public static final RecipeSerializer<ShapedRecipe> SERIALIZER =
            new RecipeSerializer<>(MAP_CODEC, ByteBufCodecs.fromCodecWithRegistries(MAP_CODEC.codec()));

    private final String group;
    private final Map<String, Ingredient> key;
    private final List<String> pattern;
    private final ItemStackTemplate result;
    private final int width;
    private final int height;
    private final List<Optional<Ingredient>> ingredients;

    public ShapedRecipe(String group, Map<String, Ingredient> key, List<String> pattern, ItemStackTemplate result) {
        this.group = group;
        this.key = key;
        this.pattern = pattern;
        this.result = result;
        this.height = pattern.size();
        this.width = pattern.isEmpty() ? 0 : pattern.getFirst().length();
        List<Optional<Ingredient>> cells = new ArrayList<>();
        for (String row : pattern) {
            for (int x = 0; x < width; x++) {
                String symbol = x < row.length() ? String.valueOf(row.charAt(x)) : " ";
                cells.add(symbol.equals(" ") ? Optional.empty() : Optional.ofNullable(key.get(symbol)));
            }
        }
        this.ingredients = List.copyOf(cells);
    }

    /**
     * This check misses errors that vanilla's pattern check reports: an empty pattern, a pattern
     * over three by three, and key symbols the pattern never uses.
     */
    private static DataResult<ShapedRecipe> check(ShapedRecipe recipe) {
        for (String row : recipe.pattern) {
            if (row.length() != recipe.width) return DataResult.error(() -> "Pattern rows differ in width");
            for (char c : row.toCharArray()) {
                if (c != ' ' && !recipe.key.containsKey(String.valueOf(c))) {
                    return DataResult.error(() -> "Pattern symbol '" + c + "' has no key");
                }
            }
        }
        return DataResult.success(recipe);
    }

    private Map<String, Ingredient> key() { return key; }

    private List<String> pattern() { return pattern; }

    private ItemStackTemplate result() { return result; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public List<Optional<Ingredient>> getIngredients() { return ingredients; }

    @Override
    public String group() { return group; }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // The pattern is compared at its full written size. Vanilla first trims all-blank outer
        // rows and columns from the pattern.
        if (input.width() != width || input.height() != height) return false;
        return matches(input, false) || matches(input, true);
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Optional<Ingredient> cell = ingredients.get((mirrored ? width - 1 - x : x) + y * width);
                ItemStack stack = input.getItem(x, y);
                if (cell.isPresent() ? !cell.get().test(stack) : !stack.isEmpty()) return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input) { return result.create(); }

    @Override
    public RecipeSerializer<ShapedRecipe> getSerializer() { return SERIALIZER; }

    @Override
    public PlacementInfo placementInfo() {
        return PlacementInfo.create(ingredients.stream().flatMap(Optional::stream).toList());
    }

    @Override
    public List<RecipeDisplay> display() {
        // The crafting station slot is left empty. Vanilla shows a crafting table there.
        return List.of(new ShapedCraftingRecipeDisplay(width, height,
                ingredients.stream().map(c -> c.map(Ingredient::display).orElse(new SlotDisplay.Empty())).toList(),
                new SlotDisplay.ItemStackSlotDisplay(result), new SlotDisplay.Empty()));
    }
}
