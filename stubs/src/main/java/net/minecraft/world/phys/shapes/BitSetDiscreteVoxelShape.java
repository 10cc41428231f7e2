// Stand-in for the host: BitSetDiscreteVoxelShape, written from the mod's calls.
package net.minecraft.world.phys.shapes;

public class BitSetDiscreteVoxelShape {
}
