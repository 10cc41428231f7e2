// Stand-in for the host: Util, written from the mod's calls.
package net.minecraft.util;

public class Util {
}
