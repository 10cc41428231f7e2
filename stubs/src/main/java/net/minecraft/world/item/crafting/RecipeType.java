// Stand-in for the host: RecipeType, written from the mod's calls.
package net.minecraft.world.item.crafting;

public class RecipeType<T> {
}
