// Stand-in for the host: ShapedCraftingRecipeDisplay, written from the mod's calls.
package net.minecraft.world.item.crafting.display;

public class ShapedCraftingRecipeDisplay {
}
