// Stand-in for the host: BrewingRecipe, written from the mod's calls.
package net.minecraft.world.item.crafting;

public class BrewingRecipe {
}
