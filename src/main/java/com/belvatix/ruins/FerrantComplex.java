/*
 * Places a multi-room ruin whose floor height is found by sampling terrain at the chunk's minimum
 * corner, in the way the site's footing asks for, and then checking that the side rooms also have
 * ground near that height. findGenerationPoint draws one long seed, and two things depend on it.
 * sideRoomsStand and layOut each rebuild a RandomSource from it and take its first boolean, so the
 * wing arrangement that was checked is the one that gets built. Each room becomes a Piece that
 * stores its room kind under "Kind" and, when drawn, hands off to NetherRuins or EndRuins
 * according to that room's site.
 */
package com.belvatix.ruins;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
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
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

/**
 * A multi-room ruin. Each site finds its footing before committing: a cavern floor, or an
 * outer-island plateau.
 */
public class FerrantComplex extends Structure {
    /**
     * Encodes a RuinSite as its serialized name and decodes it through RuinSite.byName.
     */
    public static final Codec<RuinSite> SITE_CODEC = Codec.stringResolver(RuinSite::serializedName, RuinSite::byName);

    /**
     * Combines the shared structure settings with the required "site" field, which is read back
     * into the constructor.
     */
    public static final MapCodec<FerrantComplex> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            settingsCodec(i),
            SITE_CODEC.fieldOf("site").forGetter(complex -> complex.site)
    ).apply(i, FerrantComplex::new));

    private final RuinSite site;

    public FerrantComplex(StructureSettings settings, RuinSite site) {
        super(settings);
        this.site = site;
    }

    public RuinSite site() {
        return site;
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        // Returns before any terrain sampling whenever RuinSpacing.yields reports true for this
        // structure.
        if (RuinSpacing.yields(context, this)) return Optional.empty();

        // Every room offset below, and in layOut, is measured from this chunk's minimum block
        // corner.
        ChunkPos chunk = context.chunkPos();
        int x = chunk.getMinBlockX();
        int z = chunk.getMinBlockZ();
        // A null height means no footing was found for this chunk.
        Integer y = switch (site.footing) {
            case CAVERN_FLOOR -> cavernFloor(context, x, z);
            case OUTER_ISLAND -> outerIsland(context, x, z);
        };
        if (y == null) return Optional.empty();
        // Drawn once so that the side-room check and the deferred layout both derive the same
        // mirror flag from it.
        long seed = context.random().nextLong();
        // The first nextBoolean of a fresh RandomSource on this seed matches the first roll in
        // layOut.
        if (!sideRoomsStand(context, x, y, z, RandomSource.create(seed).nextBoolean())) return Optional.empty();

        // Unboxed into a plain int for the stub position and for the layout callback, which runs
        // later.
        int floor = y;
        return Optional.of(new GenerationStub(new BlockPos(x, floor, z), builder -> layOut(builder, site, seed, x, floor, z)));
    }

    /** Scans down from y 100 for dry, solid ground under the hall's centre, with headroom there
     *  and at two opposite corners of the hall. */
    private static Integer cavernFloor(GenerationContext context, int x, int z) {
        // The hall's width sets the sample points. With sizeX 16, the centre column is at x+8, z+8
        // and the far corner at x+15, z+15.
        int hall = RuinRoom.FOUNDRY_HALL.sizeX;
        NoiseColumn middle = context.chunkGenerator().getBaseColumn(x + hall / 2, z + hall / 2, context.heightAccessor(), context.randomState());
        NoiseColumn corner = context.chunkGenerator().getBaseColumn(x, z, context.heightAccessor(), context.randomState());
        NoiseColumn farCorner = context.chunkGenerator().getBaseColumn(x + hall - 1, z + hall - 1, context.heightAccessor(), context.randomState());
        // The scan is exclusive of this bound, so the lowest floor it can return is sea level plus
        // 3.
        int bottom = context.chunkGenerator().getSeaLevel() + 2;
        // The scan runs downward, so it returns the highest qualifying floor at or below 100.
        for (int y = 100; y > bottom; y--) {
            BlockState below = middle.getBlock(y - 1);
            if (below.isAir() || !below.getFluidState().isEmpty()) continue; // no ground, or a fluid
            // The centre needs 12 air blocks starting at the floor, and each corner needs 7
            // starting one block higher. Only the centre is checked for solid ground.
            if (open(middle, y, 12) && open(corner, y + 1, 7) && open(farCorner, y + 1, 7)) return y;
        }
        return null;
    }

    /** Checks that the side rooms' centres also stand on usable ground near the chosen floor level. */
    private boolean sideRoomsStand(GenerationContext context, int x, int y, int z, boolean mirror) {
        // Holds the [x, z] centre of each side room, placed with the same offsets layOut uses.
        List<int[]> rooms = new ArrayList<>();
        switch (site) {
            case NETHER_FOUNDRY -> {
                int hall = RuinRoom.FOUNDRY_HALL.sizeX;
                // The mirror flag swaps the east and west rooms exactly as layOut does.
                RuinRoom east = mirror ? RuinRoom.CASTING_ROOM : RuinRoom.SLAG_YARD;
                RuinRoom west = mirror ? RuinRoom.SLAG_YARD : RuinRoom.CASTING_ROOM;
                rooms.add(centre(RuinRoom.GATEHOUSE, x + 4, z + hall));
                rooms.add(centre(east, x + hall, z + 2));
                rooms.add(centre(west, x - west.sizeX, z + 2));
                for (int[] at : rooms) {
                    NoiseColumn column = context.chunkGenerator().getBaseColumn(at[0], at[1], context.heightAccessor(), context.randomState());
                    BlockState below = column.getBlock(y - 1);
                    // Each side room needs a non-air, fluid-free block at y-1 and 4 air blocks
                    // starting at y+1.
                    if (below.isAir() || !below.getFluidState().isEmpty() || !open(column, y + 1, 4)) return false;
                }
            }
            case STAR_RELAY -> {
                int plat = RuinRoom.RELAY_PLATFORM.sizeX;
                rooms.add(centre(RuinRoom.STAR_OBSERVATORY, x + 5, z - RuinRoom.STAR_OBSERVATORY.sizeZ));
                // When mirrored, the quarters sit west of the platform, ending at x. Otherwise
                // they start at the platform's east edge, x+plat.
                rooms.add(centre(RuinRoom.RELAY_QUARTERS, mirror ? x - RuinRoom.RELAY_QUARTERS.sizeX : x + plat, z + 6));
                for (int[] at : rooms) {
                    int land = context.chunkGenerator().getFirstOccupiedHeight(at[0], at[1],
                            Heightmap.Types.WORLD_SURFACE_WG, context.heightAccessor(), context.randomState());
                    // Land must be more than 8 above the world's minimum Y and within 6 blocks of
                    // the chosen floor. For example, with a floor of 60, land at 66 passes and
                    // land at 67 fails.
                    if (land <= context.heightAccessor().getMinY() + 8 || Math.abs(land - y) > 6) return false;
                }
            }
        }
        return true;
    }

    private static int[] centre(RuinRoom room, int x, int z) {
        // Integer division rounds down, so a room 9 wide has its centre 4 blocks in.
        return new int[] { x + room.sizeX / 2, z + room.sizeZ / 2 };
    }

    private static boolean open(NoiseColumn column, int from, int height) {
        // Checks the half-open range from `from` to `from + height`. A height of 0 returns true
        // without reading the column.
        for (int y = from; y < from + height; y++) {
            if (!column.getBlock(y).isAir()) return false;
        }
        return true;
    }

    /** Needs land under the platform's corners and centre, at least 1000 blocks from the origin,
     *  with no more than 8 blocks of height difference; returns the lowest of those heights. */
    private static Integer outerIsland(GenerationContext context, int x, int z) {
        int size = RuinRoom.RELAY_PLATFORM.sizeX;
        // Long arithmetic keeps the squared distance from overflowing for coordinates far from the
        // origin.
        long cx = x + size / 2;
        long cz = z + size / 2;
        // The comparison is against 1000 squared at the platform centre. cx=600, cz=800 gives
        // exactly 1,000,000, which passes.
        if (cx * cx + cz * cz < 1_000_000) return null;
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        // Samples the four platform corners and its centre.
        for (int[] at : new int[][] { {x, z}, {x + size - 1, z}, {x, z + size - 1}, {x + size - 1, z + size - 1}, {(int) cx, (int) cz} }) {
            int land = context.chunkGenerator().getFirstOccupiedHeight(at[0], at[1],
                    Heightmap.Types.WORLD_SURFACE_WG, context.heightAccessor(), context.randomState());
            // Any sample within 8 blocks of the world's minimum Y counts as void, and the site is
            // rejected.
            if (land <= context.heightAccessor().getMinY() + 8) return null;
            min = Math.min(min, land);
            max = Math.max(max, land);
        }
        // Heights spanning 60 to 68 return 60, while 60 to 69 return null. The lowest height is
        // used as the floor.
        return max - min > 8 ? null : min;
    }

    public static void layOut(StructurePiecesBuilder builder, RuinSite site, long seed, int x, int y, int z) {
        // The first roll of the structure seed decides which side the wings go to.
        RandomSource random = RandomSource.create(seed);
        boolean mirror = random.nextBoolean();
        // Each piece's index offsets its seed. The final add uses n without incrementing because
        // nothing follows it.
        int n = 0;
        switch (site) {
            case NETHER_FOUNDRY -> {
                int hall = RuinRoom.FOUNDRY_HALL.sizeX;
                add(builder, RuinRoom.FOUNDRY_HALL, x, y, z, seed, n++);
                add(builder, RuinRoom.GATEHOUSE, x + 4, y, z + hall, seed, n++);
                add(builder, mirror ? RuinRoom.CASTING_ROOM : RuinRoom.SLAG_YARD, x + hall, y, z + 2, seed, n++);
                RuinRoom west = mirror ? RuinRoom.SLAG_YARD : RuinRoom.CASTING_ROOM;
                add(builder, west, x - west.sizeX, y, z + 2, seed, n++);
                // The vault hangs directly below the floor, with its top at y.
                add(builder, RuinRoom.FOUNDRY_VAULT, x + 4, y - RuinRoom.FOUNDRY_VAULT.sizeY, z + 4, seed, n);
            }
            case STAR_RELAY -> {
                // The platform starts 3 blocks below the footing height. The rooms stand on y
                // itself, and the beacon frame starts one block above it.
                int base = y - 3;
                int plat = RuinRoom.RELAY_PLATFORM.sizeX;
                add(builder, RuinRoom.RELAY_PLATFORM, x, base, z, seed, n++);
                add(builder, RuinRoom.BEACON_FRAME, x + 6, y + 1, z + 6, seed, n++);
                add(builder, RuinRoom.STAR_OBSERVATORY, x + 5, y, z - RuinRoom.STAR_OBSERVATORY.sizeZ, seed, n++);
                add(builder, RuinRoom.RELAY_QUARTERS, mirror ? x - RuinRoom.RELAY_QUARTERS.sizeX : x + plat, y, z + 6, seed, n++);
                // The relay vault sits entirely below the platform's base.
                add(builder, RuinRoom.RELAY_VAULT, x + 1, base - RuinRoom.RELAY_VAULT.sizeY, z + 11, seed, n);
            }
        }
    }

    private static void add(StructurePiecesBuilder builder, RuinRoom room, int x, int y, int z, long seed, int index) {
        // Each piece's seed is seed + 31 × index, so the third room (index 2) gets seed + 62.
        builder.addPiece(new Piece(room, x, y, z, seed + 31L * index));
    }

    @Override
    public StructureType<?> type() {
        return RuinsStructures.COMPLEX.get();
    }

    public static class Piece extends FerrantPiece {
        private final RuinRoom kind;

        public Piece(RuinRoom kind, int x, int y, int z, long seed) {
            // The piece's box takes its size from the room's sizeX, sizeY and sizeZ, starting at
            // the given corner.
            super(RuinsStructures.COMPLEX_PIECE.get(), 0, x, y, z, kind.sizeX, kind.sizeY, kind.sizeZ, 0, seed);
            this.kind = kind;
        }

        public Piece(StructurePieceType type, CompoundTag tag) {
            super(type, tag);
            // Reads the room kind back under the same "Kind" key that addAdditionalSaveData
            // writes.
            this.kind = RuinEnums.get(tag, "Kind", RuinRoom.class);
        }

        @Override
        protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
            super.addAdditionalSaveData(context, tag);
            RuinEnums.put(tag, "Kind", this.kind);
        }

        public RuinRoom kind() {
            return kind;
        }

        @Override
        public void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                                RandomSource random, BoundingBox chunk, ChunkPos chunkPos, BlockPos reference) {
            // Dispatches on the room's own site rather than on a structure field, since a loaded
            // piece only has its saved kind.
            switch (kind.site) {
                case NETHER_FOUNDRY -> NetherRuins.draw(this, level, chunk);
                case STAR_RELAY -> EndRuins.draw(this, level, chunk);
            }
        }
    }
}
