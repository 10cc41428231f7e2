// Stand-in for the host: RecipeDisplay, written from the mod's calls.
package net.minecraft.world.item.crafting.display;

public class RecipeDisplay {
}
