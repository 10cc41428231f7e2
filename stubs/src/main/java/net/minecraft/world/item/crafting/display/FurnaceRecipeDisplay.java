// Stand-in for the host: FurnaceRecipeDisplay, written from the mod's calls.
package net.minecraft.world.item.crafting.display;

public class FurnaceRecipeDisplay {
}
