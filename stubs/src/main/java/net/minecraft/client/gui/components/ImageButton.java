// Stand-in for the host: ImageButton, written from the mod's calls.
package net.minecraft.client.gui.components;

public class ImageButton {
}
