// Stand-in for the host: CubeVoxelShape, written from the mod's calls.
package net.minecraft.world.phys.shapes;

public class CubeVoxelShape {
}
