// Stand-in for the host: RecipeBookType, written from the mod's calls.
package net.minecraft.world.inventory;

public class RecipeBookType {
}
