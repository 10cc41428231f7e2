// Stand-in for the host: BlockPos, written from the mod's calls.
package net.minecraft.core;

public class BlockPos {
}
