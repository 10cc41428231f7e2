// Stand-in for the host: AbstractContainerScreen, written from the mod's calls.
package net.minecraft.client.gui.screens.inventory;

public class AbstractContainerScreen<T> {
}
