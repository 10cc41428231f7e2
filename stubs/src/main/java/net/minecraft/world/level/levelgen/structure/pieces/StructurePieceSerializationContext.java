// Stand-in for the host: StructurePieceSerializationContext, written from the mod's calls.
package net.minecraft.world.level.levelgen.structure.pieces;

public class StructurePieceSerializationContext {
}
