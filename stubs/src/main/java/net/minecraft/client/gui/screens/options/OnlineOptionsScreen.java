// Stand-in for the host: OnlineOptionsScreen, written from the mod's calls.
package net.minecraft.client.gui.screens.options;

public class OnlineOptionsScreen {
}
