// Stand-in for the host: CompoundTag, written from the mod's calls.
package net.minecraft.nbt;

public class CompoundTag {
}
