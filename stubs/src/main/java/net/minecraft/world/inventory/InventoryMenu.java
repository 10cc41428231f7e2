// Stand-in for the host: InventoryMenu, written from the mod's calls.
package net.minecraft.world.inventory;

public class InventoryMenu {
}
