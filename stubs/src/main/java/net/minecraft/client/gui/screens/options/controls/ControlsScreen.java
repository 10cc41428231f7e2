// Stand-in for the host: ControlsScreen, written from the mod's calls.
package net.minecraft.client.gui.screens.options.controls;

public class ControlsScreen {
}
