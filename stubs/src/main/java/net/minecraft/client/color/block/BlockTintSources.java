// Stand-in for the host: BlockTintSources, written from the mod's calls.
package net.minecraft.client.color.block;

public class BlockTintSources {
}
