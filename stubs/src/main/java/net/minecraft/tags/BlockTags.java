// Stand-in for the host: BlockTags, written from the mod's calls.
package net.minecraft.tags;

public class BlockTags {
}
