// Stand-in for the host: BlockTintSource, written from the mod's calls.
package net.minecraft.client.color.block;

public interface BlockTintSource {
}
