// Stand-in for the host: StructureType, written from the mod's calls.
package net.minecraft.world.level.levelgen.structure;

public class StructureType<T> {
}
