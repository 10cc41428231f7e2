// Stand-in for the host: ShapedRecipe, written from the mod's calls.
package net.minecraft.world.item.crafting;

public class ShapedRecipe {
}
