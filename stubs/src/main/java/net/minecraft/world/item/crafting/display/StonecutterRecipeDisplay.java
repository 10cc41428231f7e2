// Stand-in for the host: a stonecutter recipe as a viewer shows it.
package net.minecraft.world.item.crafting.display;

public record StonecutterRecipeDisplay(SlotDisplay input, SlotDisplay result, SlotDisplay craftingStation)
        implements RecipeDisplay {
}
