// Stand-in for the host: LightCoordsUtil, written from the mod's calls.
package net.minecraft.util;

public class LightCoordsUtil {
}
