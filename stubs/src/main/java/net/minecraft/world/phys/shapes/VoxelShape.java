// Stand-in for the host: VoxelShape, written from the mod's calls.
package net.minecraft.world.phys.shapes;

public class VoxelShape {
}
