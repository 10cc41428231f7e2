// Stand-in for the host: FontOptionsScreen, written from the mod's calls.
package net.minecraft.client.gui.screens.options;

public class FontOptionsScreen {
}
