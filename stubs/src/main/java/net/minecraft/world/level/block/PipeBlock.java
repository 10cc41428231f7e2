// Stand-in for the host: PipeBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class PipeBlock {
}
