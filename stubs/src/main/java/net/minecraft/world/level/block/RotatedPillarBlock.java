// Stand-in for the host: RotatedPillarBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class RotatedPillarBlock {
}
