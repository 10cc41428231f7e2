// Stand-in for the host: InventoryScreen, written from the mod's calls.
package net.minecraft.client.gui.screens.inventory;

public class InventoryScreen {
}
