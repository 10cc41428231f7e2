// Stand-in for the host: ListTag, written from the mod's calls.
package net.minecraft.nbt;

public class ListTag {
}
