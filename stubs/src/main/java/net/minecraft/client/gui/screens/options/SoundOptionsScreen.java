// Stand-in for the host: SoundOptionsScreen, written from the mod's calls.
package net.minecraft.client.gui.screens.options;

public class SoundOptionsScreen {
}
