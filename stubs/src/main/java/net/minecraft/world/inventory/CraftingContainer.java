// Stand-in for the host: CraftingContainer, written from the mod's calls.
package net.minecraft.world.inventory;

public class CraftingContainer {
}
