// Stand-in for the host: Font, written from the mod's calls.
package net.minecraft.client.gui;

public class Font {
}
