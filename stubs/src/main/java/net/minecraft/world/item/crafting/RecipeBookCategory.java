// Stand-in for the host: RecipeBookCategory, written from the mod's calls.
package net.minecraft.world.item.crafting;

public class RecipeBookCategory {
}
