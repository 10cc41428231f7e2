// Stand-in for the host: RecipeSerializer, written from the mod's calls.
package net.minecraft.world.item.crafting;

public class RecipeSerializer<T> {
}
