// Stand-in for the host: RecipeManager, written from the mod's calls.
package net.minecraft.world.item.crafting;

public class RecipeManager {
}
