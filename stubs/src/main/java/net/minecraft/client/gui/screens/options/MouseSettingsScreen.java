// Stand-in for the host: MouseSettingsScreen, written from the mod's calls.
package net.minecraft.client.gui.screens.options;

public class MouseSettingsScreen {
}
