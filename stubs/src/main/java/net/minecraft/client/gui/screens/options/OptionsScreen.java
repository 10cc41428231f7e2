// Stand-in for the host: OptionsScreen, written from the mod's calls.
package net.minecraft.client.gui.screens.options;

public class OptionsScreen {
}
