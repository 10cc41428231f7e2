// Stand-in for the host: RecipeMap, written from the mod's calls.
package net.minecraft.world.item.crafting;

public class RecipeMap {
}
