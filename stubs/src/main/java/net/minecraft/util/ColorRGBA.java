// Stand-in for the host: ColorRGBA, written from the mod's calls.
package net.minecraft.util;

public class ColorRGBA {
}
