// Stand-in for the host: where in the world a structure set may start.
package net.minecraft.world.level.levelgen.structure.placement;

public abstract class StructurePlacement {
}
