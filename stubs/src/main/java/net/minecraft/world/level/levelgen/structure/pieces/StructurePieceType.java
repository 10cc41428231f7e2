// Stand-in for the host: StructurePieceType, written from the mod's calls.
package net.minecraft.world.level.levelgen.structure.pieces;

public class StructurePieceType {
}
