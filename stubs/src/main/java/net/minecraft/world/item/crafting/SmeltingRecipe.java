// Stand-in for the host: SmeltingRecipe, written from the mod's calls.
package net.minecraft.world.item.crafting;

public class SmeltingRecipe {
}
