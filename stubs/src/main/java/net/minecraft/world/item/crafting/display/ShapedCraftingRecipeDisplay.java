// Stand-in for the host: a shaped crafting recipe as a viewer shows it.
package net.minecraft.world.item.crafting.display;

import java.util.List;

public record ShapedCraftingRecipeDisplay(int width, int height, List<SlotDisplay> ingredients, SlotDisplay result,
                                          SlotDisplay craftingStation) implements RecipeDisplay {
}
