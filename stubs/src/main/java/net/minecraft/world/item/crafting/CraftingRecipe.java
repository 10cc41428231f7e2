// Stand-in for the host: CraftingRecipe, written from the mod's calls.
package net.minecraft.world.item.crafting;

public interface CraftingRecipe {
}
