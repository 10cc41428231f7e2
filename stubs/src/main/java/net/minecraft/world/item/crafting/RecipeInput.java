// Stand-in for the host: RecipeInput, written from the mod's calls.
package net.minecraft.world.item.crafting;

public interface RecipeInput {
}
