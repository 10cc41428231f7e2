// Stand-in for the host: ScreenRectangle, written from the mod's calls.
package net.minecraft.client.gui.navigation;

public class ScreenRectangle {
}
