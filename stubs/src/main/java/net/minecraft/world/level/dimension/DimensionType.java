// Stand-in for the host: DimensionType, written from the mod's calls.
package net.minecraft.world.level.dimension;

public class DimensionType {
}
