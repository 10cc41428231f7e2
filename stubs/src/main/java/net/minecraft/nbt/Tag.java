// Stand-in for the host: Tag, written from the mod's calls.
package net.minecraft.nbt;

public class Tag {
}
