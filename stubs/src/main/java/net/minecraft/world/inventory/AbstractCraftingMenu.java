// Stand-in for the host: AbstractCraftingMenu, written from the mod's calls.
package net.minecraft.world.inventory;

public class AbstractCraftingMenu {
}
