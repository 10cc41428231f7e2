// Stand-in for the host: CustomRecipe, written from the mod's calls.
package net.minecraft.world.item.crafting;

public class CustomRecipe {
}
