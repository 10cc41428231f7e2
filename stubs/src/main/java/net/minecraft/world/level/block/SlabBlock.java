// Stand-in for the host: SlabBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class SlabBlock {
}
