// Stand-in for the host: NbtOps, written from the mod's calls.
package net.minecraft.nbt;

public class NbtOps {
}
