// Stand-in for the host: CraftingInput, written from the mod's calls.
package net.minecraft.world.item.crafting;

public class CraftingInput {
}
