// Stand-in for the host: VegetationBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class VegetationBlock {
}
