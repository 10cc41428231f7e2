// Stand-in for the host: StairBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class StairBlock {
}
