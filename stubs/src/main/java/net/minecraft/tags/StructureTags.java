// Stand-in for the host: StructureTags, written from the mod's calls.
package net.minecraft.tags;

public class StructureTags {
}
