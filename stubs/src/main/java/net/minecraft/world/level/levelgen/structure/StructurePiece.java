// Stand-in for the host: StructurePiece, written from the mod's calls.
package net.minecraft.world.level.levelgen.structure;

public class StructurePiece {
}
