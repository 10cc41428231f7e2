// Stand-in for the host: one box-shaped part of a structure that writes its blocks chunk by chunk.
package net.minecraft.world.level.levelgen.structure;

import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import org.jspecify.annotations.Nullable;

public abstract class StructurePiece {
    protected final StructurePieceType type;
    protected int genDepth;
    protected BoundingBox boundingBox;
    private @Nullable Direction orientation;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox boundingBox) {
        this.type = type;
        this.genDepth = genDepth;
        this.boundingBox = boundingBox;
    }

    protected StructurePiece(StructurePieceType type, CompoundTag tag) {
        this(type, tag.getIntOr("GD", 0), tag.getIntArray("BB")
                .filter(a -> a.length == 6)
                .map(a -> new BoundingBox(a[0], a[1], a[2], a[3], a[4], a[5]))
                .orElse(new BoundingBox(0, 0, 0, 0, 0, 0)));
    }

    public static BoundingBox createBoundingBox(Stream<StructurePiece> pieces) {
        return pieces.map(StructurePiece::getBoundingBox)
                .reduce((a, b) -> new BoundingBox(a.minX(), a.minY(), a.minZ(), a.maxX(), a.maxY(), a.maxZ()).encapsulate(b))
                .orElseThrow(() -> new IllegalStateException("no pieces"));
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public StructurePieceType getType() {
        return type;
    }

    public @Nullable Direction getOrientation() {
        return orientation;
    }

    public void setOrientation(@Nullable Direction orientation) {
        this.orientation = orientation;
    }

    /**
     * Only GD and BB are written, whereas the game's tag also holds the piece type id and the
     * orientation, so the orientation does not survive a save and load in this stub.
     */
    public final CompoundTag createTag(StructurePieceSerializationContext context) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("GD", genDepth);
        tag.putIntArray("BB", new int[] {boundingBox.minX(), boundingBox.minY(), boundingBox.minZ(),
                boundingBox.maxX(), boundingBox.maxY(), boundingBox.maxZ()});
        addAdditionalSaveData(context, tag);
        return tag;
    }

    protected abstract void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag);

    public abstract void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                                     RandomSource random, BoundingBox chunk, ChunkPos chunkPos, BlockPos reference);
}
