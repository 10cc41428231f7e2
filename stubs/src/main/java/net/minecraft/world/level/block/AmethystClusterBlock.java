// Stand-in for the host: AmethystClusterBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class AmethystClusterBlock {
}
