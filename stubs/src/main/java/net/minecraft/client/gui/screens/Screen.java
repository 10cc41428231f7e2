// Stand-in for the host: Screen, written from the mod's calls.
package net.minecraft.client.gui.screens;

public class Screen {
}
