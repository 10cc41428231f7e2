// Stand-in for the host: ShapelessCraftingRecipeDisplay, written from the mod's calls.
package net.minecraft.world.item.crafting.display;

public class ShapelessCraftingRecipeDisplay {
}
