// Stand-in for the host: VideoSettingsScreen, written from the mod's calls.
package net.minecraft.client.gui.screens.options;

public class VideoSettingsScreen {
}
