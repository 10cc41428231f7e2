// Stand-in for the host: UUIDUtil, written from the mod's calls.
package net.minecraft.core;

public class UUIDUtil {
}
