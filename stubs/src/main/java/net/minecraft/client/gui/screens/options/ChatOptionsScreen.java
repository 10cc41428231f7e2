// Stand-in for the host: ChatOptionsScreen, written from the mod's calls.
package net.minecraft.client.gui.screens.options;

public class ChatOptionsScreen {
}
