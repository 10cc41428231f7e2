// Stand-in for the host: StonecutterRecipeDisplay, written from the mod's calls.
package net.minecraft.world.item.crafting.display;

public class StonecutterRecipeDisplay {
}
