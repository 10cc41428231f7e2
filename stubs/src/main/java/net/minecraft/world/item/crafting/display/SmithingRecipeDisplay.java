// Stand-in for the host: SmithingRecipeDisplay, written from the mod's calls.
package net.minecraft.world.item.crafting.display;

public class SmithingRecipeDisplay {
}
