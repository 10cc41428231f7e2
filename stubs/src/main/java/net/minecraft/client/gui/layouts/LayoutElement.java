// Stand-in for the host: LayoutElement, written from the mod's calls.
package net.minecraft.client.gui.layouts;

public class LayoutElement {
}
