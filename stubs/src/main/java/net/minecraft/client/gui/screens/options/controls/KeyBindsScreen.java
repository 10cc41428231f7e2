// Stand-in for the host: KeyBindsScreen, written from the mod's calls.
package net.minecraft.client.gui.screens.options.controls;

public class KeyBindsScreen {
}
