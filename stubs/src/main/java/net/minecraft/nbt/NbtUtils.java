// Stand-in for the host: NbtUtils, written from the mod's calls.
package net.minecraft.nbt;

public class NbtUtils {
}
