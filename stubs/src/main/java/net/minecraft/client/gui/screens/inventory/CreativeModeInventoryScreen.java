// Stand-in for the host: CreativeModeInventoryScreen, written from the mod's calls.
package net.minecraft.client.gui.screens.inventory;

public class CreativeModeInventoryScreen {
}
