// Stand-in for the host: WidgetSprites, written from the mod's calls.
package net.minecraft.client.gui.components;

public class WidgetSprites {
}
