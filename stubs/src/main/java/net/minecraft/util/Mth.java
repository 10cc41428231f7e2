// Stand-in for the host: Mth, written from the mod's calls.
package net.minecraft.util;

public class Mth {
}
