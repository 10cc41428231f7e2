// Stand-in for the host: StructureSet, written from the mod's calls.
package net.minecraft.world.level.levelgen.structure;

public class StructureSet {
}
