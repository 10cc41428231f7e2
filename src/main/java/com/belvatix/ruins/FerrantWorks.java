/*
 * Decides where a ruin of one RuinKind may start in a chunk, and records that choice as a single
 * saved piece. findGenerationPoint lets RuinSpacing veto the chunk, picks a rotation, and lays the
 * footprint one block in from the chunk's minimum corner. It then asks the floor finder chosen by
 * the kind's footing for a floor height. That floor minus the kind's sink becomes the piece
 * origin, and the piece later hands drawing to WorldWorks or EraWorks. The kind is the only state:
 * the structure codec decodes it, and each piece copies it into its save data.
 */
package com.belvatix.ruins;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/** A ruin structure whose placement rules follow its kind's footing. */
public class FerrantWorks extends Structure {
    /**
     * Kinds are stored as their serializedName string and resolved back through byName, so
     * changing a serialized name changes what stored data must contain.
     */
    public static final Codec<RuinKind> KIND_CODEC =
        Codec.stringResolver(RuinKind::serializedName, RuinKind::byName);
    /**
     * A definition needs the shared structure settings plus a kind field, and both are decoded
     * straight into the constructor.
     */
    public static final MapCodec<FerrantWorks> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
        settingsCodec(i),
        KIND_CODEC.fieldOf("kind").forGetter(works -> works.kind)
    ).apply(i, FerrantWorks::new));

    private final RuinKind kind;

    public FerrantWorks(StructureSettings settings, RuinKind kind) {
        super(settings);
        this.kind = kind;
    }

    public RuinKind kind() {
        return this.kind;
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        // When yields reports true, the chunk gets no ruin and no random values are drawn.
        if (RuinSpacing.yields(context, this)) {
            return Optional.empty();
        }
        RandomSource random = context.random();
        // Cavern and lava-sea ruins keep rotation 0, while other footings draw one of four. This
        // draw comes before the seed draw, so reordering the two changes the rotation and seed
        // that a given random produces.
        int rot = (this.kind.footing == RuinKind.Footing.CAVERN
            || this.kind.footing == RuinKind.Footing.LAVA_SEA) ? 0 : random.nextInt(4);
        ChunkPos chunk = context.chunkPos();
        // The floor finders read only the footprint's horizontal extent, so its y is left at 0.
        int x = chunk.getMinBlockX() + 1;
        int z = chunk.getMinBlockZ() + 1;
        BoundingBox box = FerrantPiece.footprint(x, 0, z, this.kind.sizeX, this.kind.sizeY, this.kind.sizeZ, rot);
        // This switch has no default, so a new footing constant will not compile until it gets a
        // case here.
        Integer floor = switch (this.kind.footing) {
            case LAND, GROUND, ISLAND -> this.surface(context, box);
            case CAVERN -> this.cavern(context, box);
            case LAVA_SEA -> this.lavaSea(context, box);
        };
        if (floor == null) {
            return Optional.empty();
        }
        // A floor of 70 with sink 2 puts the origin at y 68.
        int oy = floor - this.kind.sink;
        long seed = random.nextLong();
        return Optional.of(new GenerationStub(new BlockPos(x, oy, z),
            gen -> gen.addPiece(new Piece(x, oy, z, this.kind, rot, seed))));
    }

    /** Fairly flat ground (GROUND allows one more block of height difference; LAND also
     *  wants no water over any sampled spot and no ground below sea level). ISLAND
     *  footings must lie at least 1000 blocks from the origin. */
    private Integer surface(GenerationContext context, BoundingBox box) {
        ChunkGenerator generator = context.chunkGenerator();
        // Distance is measured from the footprint's centre and squared in long arithmetic. A
        // centre at (600, 800) gives exactly 1000000, which is not below the limit, so it passes.
        if (this.kind.footing == RuinKind.Footing.ISLAND) {
            long cx = (box.minX() + box.maxX()) / 2;
            long cz = (box.minZ() + box.maxZ()) / 2;
            if (cx * cx + cz * cz < 1000L * 1000L) {
                return null;
            }
        }
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        int wet = 0;
        for (int[] at : corners(box)) {
            int land = generator.getFirstOccupiedHeight(at[0], at[1], Heightmap.Types.WORLD_SURFACE_WG,
                context.heightAccessor(), context.randomState());
            if (this.kind.footing == RuinKind.Footing.LAND) {
                int bed = generator.getFirstOccupiedHeight(at[0], at[1], Heightmap.Types.OCEAN_FLOOR_WG,
                    context.heightAccessor(), context.randomState());
                // Only LAND compares the two heightmaps. When the heights differ, as when fluid
                // lies over the ground, the spot counts as wet.
                if (bed != land) {
                    wet++;
                }
            }
            // This test returns at the first spot that fails, before the remaining spots are
            // sampled.
            if (land <= context.heightAccessor().getMinY() + 12) {
                return null; // surface too close to the bottom of the world
            }
            min = Math.min(min, land);
            max = Math.max(max, land);
        }
        // Samples 64 and 69 differ by 5 and pass every footing, while 64 and 70 pass only GROUND.
        // wet stays 0 outside LAND, so it rejects only LAND.
        int slack = this.kind.footing == RuinKind.Footing.GROUND ? 6 : 5;
        if (max - min > slack || wet > 0) {
            return null;
        }
        if (this.kind.footing == RuinKind.Footing.LAND && min < generator.getSeaLevel()) {
            return null; // ground below sea level
        }
        // Integer division turns 64 and 69 into 66, so the floor is 65.
        return (min + max) / 2 - 1; // one block under the average height
    }

    /** A clear 10-block pocket at the middle, 6 at two opposite corners, on a solid
     *  floor with air above; returns the floor's y. */
    private Integer cavern(GenerationContext context, BoundingBox box) {
        ChunkGenerator generator = context.chunkGenerator();
        int cx = (box.minX() + box.maxX()) / 2;
        int cz = (box.minZ() + box.maxZ()) / 2;
        NoiseColumn middle = generator.getBaseColumn(cx, cz, context.heightAccessor(), context.randomState());
        NoiseColumn minCorner = generator.getBaseColumn(box.minX(), box.minZ(), context.heightAccessor(), context.randomState());
        NoiseColumn maxCorner = generator.getBaseColumn(box.maxX(), box.maxZ(), context.heightAccessor(), context.randomState());
        // The scan runs down from y 100 to sea level plus 3, so the highest qualifying pocket
        // wins. With sea level 63 it tries 100 down to 66, and at sea level 98 or above it tries
        // nothing and returns null.
        int bottom = generator.getSeaLevel() + 2;
        for (int y = 100; y > bottom; y--) {
            // Only the middle column's floor, the block at y - 1, is required to be neither air
            // nor fluid.
            BlockState below = middle.getBlock(y - 1);
            if (below.isAir() || !below.getFluidState().isEmpty()) {
                continue;
            }
            // The middle needs air at y through y + 9 and each corner at y + 1 through y + 6, so a
            // corner block at y may be solid.
            if (open(middle, y, 10) && open(minCorner, y + 1, 6) && open(maxCorner, y + 1, 6)) {
                return y - 1;
            }
        }
        return null;
    }

    /** One below sea level, where the middle holds fluid at that height and every sampled
     *  spot has 10 blocks of air above sea level. */
    private Integer lavaSea(GenerationContext context, BoundingBox box) {
        ChunkGenerator generator = context.chunkGenerator();
        int sea = generator.getSeaLevel();
        for (int[] at : corners(box)) {
            NoiseColumn column = generator.getBaseColumn(at[0], at[1], context.heightAccessor(), context.randomState());
            // Each sampled spot needs air from sea level plus 1 through sea level plus 10; the
            // block at sea level itself is not examined.
            if (!open(column, sea + 1, 10)) {
                return null;
            }
        }
        int cx = (box.minX() + box.maxX()) / 2;
        int cz = (box.minZ() + box.maxZ()) / 2;
        NoiseColumn column = generator.getBaseColumn(cx, cz, context.heightAccessor(), context.randomState());
        // Only the middle is tested for fluid one below sea level, and that height is the floor
        // returned.
        if (column.getBlock(sea - 1).getFluidState().isEmpty()) {
            return null;
        }
        return sea - 1;
    }

    /** The spots the surface checks sample: corners and middle, or a grid of nine when
     *  either side spans more than 20 blocks. */
    static int[][] corners(BoundingBox box) {
        int midX = (box.minX() + box.maxX()) / 2;
        int midZ = (box.minZ() + box.maxZ()) / 2;
        // Spans count both ends, so a box from x 0 to 20 spans 21 and gets the nine-spot grid.
        if (box.getXSpan() > 20 || box.getZSpan() > 20) {
            return new int[][] {
                {box.minX(), box.minZ()}, {midX, box.minZ()}, {box.maxX(), box.minZ()},
                {box.minX(), midZ}, {midX, midZ}, {box.maxX(), midZ},
                {box.minX(), box.maxZ()}, {midX, box.maxZ()}, {box.maxX(), box.maxZ()}};
        }
        return new int[][] {
            {box.minX(), box.minZ()}, {box.maxX(), box.minZ()}, {box.minX(), box.maxZ()},
            {box.maxX(), box.maxZ()}, {midX, midZ}};
    }

    private static boolean open(NoiseColumn column, int from, int height) {
        // A height of 0 checks nothing and returns true, and any non-air block, fluid included,
        // fails the check.
        for (int y = from; y < from + height; y++) {
            if (!column.getBlock(y).isAir()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public StructureType<?> type() {
        return RuinsStructures.WORKS.get();
    }

    /**
     * Draws with {@link WorldWorks} when the kind belongs to a world, otherwise with
     * {@link EraWorks}.
     */
    public static class Piece extends FerrantPiece {
        private final RuinKind kind;

        public Piece(int x, int y, int z, RuinKind kind, int rot, long seed) {
            // The piece gets the same origin, kind sizes and rotation that were passed to
            // footprint during placement.
            super(RuinsStructures.WORKS_PIECE.get(), 0, x, y, z, kind.sizeX, kind.sizeY, kind.sizeZ, rot, seed);
            this.kind = kind;
        }

        public Piece(StructurePieceType type, CompoundTag tag) {
            super(type, tag);
            // This must read the same Kind key that addAdditionalSaveData writes.
            this.kind = RuinEnums.get(tag, "Kind", RuinKind.class);
        }

        @Override
        protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
            super.addAdditionalSaveData(context, tag);
            RuinEnums.put(tag, "Kind", this.kind);
        }

        public RuinKind kind() {
            return this.kind;
        }

        @Override
        public void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                                RandomSource random, BoundingBox chunk, ChunkPos chunkPos, BlockPos reference) {
            if (this.kind.world != null) {
                WorldWorks.draw(this, level, chunk);
            } else {
                EraWorks.draw(this, level, chunk);
            }
        }
    }
}
