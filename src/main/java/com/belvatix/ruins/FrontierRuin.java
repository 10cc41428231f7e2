package com.belvatix.ruins;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

/**
 * Frontier ruins. Every site has a surface piece; the complex also gets an underground level of
 * five rooms around a hub, joined by corridors, a shaft up to the surface, and a vault further
 * down reached by a second shaft.
 */
public class FrontierRuin extends Structure {

    /**
     * Sites and worlds are stored by their lower-case constant name, not by their id field, so
     * renaming a constant changes how existing structure data reads back.
     */
    public static final Codec<FrontierWorld> WORLD_CODEC = Codec.stringResolver(FrontierWorld::serializedName, FrontierWorld::byName);
    public static final Codec<FrontierSite> SITE_CODEC = Codec.stringResolver(FrontierSite::serializedName, FrontierSite::byName);

    public static final MapCodec<FrontierRuin> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            settingsCodec(i),
            WORLD_CODEC.fieldOf("world").forGetter(FrontierRuin::world),
            SITE_CODEC.fieldOf("site").forGetter(FrontierRuin::site)
    ).apply(i, FrontierRuin::new));

    // Underground level: five rooms on a cross, joined to the hub by corridors SHAFT blocks wide.
    static final int CELL = 15;
    static final int ROOM = 11;
    static final int ROOM_HEIGHT = 6;
    static final int SHAFT = 5;

    static final int VAULT_HEIGHT = 7;
    // Depth of the room level below ground, and of the vault below the room level.
    static final int LEVEL_DEPTH = 24;
    static final int VAULT_DEPTH = 13;

    private final FrontierWorld world;
    private final FrontierSite site;

    public FrontierRuin(Structure.StructureSettings settings, FrontierWorld world, FrontierSite site) {
        super(settings);
        this.world = world;
        this.site = site;
    }

    public FrontierWorld world() {
        return world;
    }

    public FrontierSite site() {
        return site;
    }

    @Override
    protected Optional<Structure.GenerationStub> findGenerationPoint(Structure.GenerationContext ctx) {
        // Skip this chunk when the spacing rules say so, before any of the sampling below.
        if (RuinSpacing.yields(ctx, this)) {
            return Optional.empty();
        }

        RandomSource random = ctx.random();
        // Rotation 0 to 3. Only non-complex sites use it; the complex is always laid out
        // unrotated.
        int rot = random.nextInt(4);

        ChunkPos chunk = ctx.chunkPos();
        // The site's corner sits one block in from the chunk's minimum corner.
        int x = chunk.getMinBlockX() + 1;
        int z = chunk.getMinBlockZ() + 1;

        // Built at y 0 because only its X and Z extent is probed.
        BoundingBox box = FerrantPiece.footprint(x, 0, z, site.sizeX, site.sizeY, site.sizeZ,
                site == FrontierSite.COMPLEX ? 0 : rot);
        int minLand = Integer.MAX_VALUE;
        int maxLand = Integer.MIN_VALUE;
        // The four corners of the footprint plus its centre.
        int[][] probes = {
                {box.minX(), box.minZ()}, {box.maxX(), box.minZ()},
                {box.minX(), box.maxZ()}, {box.maxX(), box.maxZ()},
                {(box.minX() + box.maxX()) / 2, (box.minZ() + box.maxZ()) / 2}
        };
        for (int[] probe : probes) {
            int land = ctx.chunkGenerator().getFirstOccupiedHeight(
                    probe[0], probe[1], Heightmap.Types.WORLD_SURFACE_WG, ctx.heightAccessor(), ctx.randomState());
            minLand = Math.min(minLand, land);
            maxLand = Math.max(maxLand, land);
        }
        // Needs fairly flat ground, high enough above the world floor for both underground levels.
        int minY = ctx.heightAccessor().getMinY();
        // Rejects a spread above 6 blocks, and land below minY + 53 (24 + 13 + 16). With a floor
        // of -64, the lowest probe must be at least -11.
        if (maxLand - minLand > 6 || minLand < minY + LEVEL_DEPTH + VAULT_DEPTH + 16) {
            return Optional.empty();
        }

        // Midpoint of the probed range, e.g. 70 and 75 give 72.
        int ground = (minLand + maxLand) / 2;
        // The complex's underground rooms must all be covered.
        if (site == FrontierSite.COMPLEX
                && !PlanetRuin.roomsCovered(ctx, x + site.sizeX / 2, z + site.sizeZ / 2, 1, ground - LEVEL_DEPTH + ROOM_HEIGHT)) {
            return Optional.empty();
        }
        // Seed is fixed here so every piece is generated from the same plan.
        long seed = random.nextLong();
        return Optional.of(new Structure.GenerationStub(new BlockPos(x, ground, z),
                builder -> layOut(builder, world, site, seed, x, z, ground, rot)));
    }

    /** The whole structure as pieces. */
    public static void layOut(StructurePiecesBuilder builder, FrontierWorld world, FrontierSite site,
                               long seed, int x, int z, int ground, int rot) {
        // Only non-complex sites get the sampled rotation. The surface piece sits sink blocks
        // below ground, e.g. ground - 7 for an outpost.
        boolean complex = site == FrontierSite.COMPLEX;
        builder.addPiece(new Piece(world, site, Kind.SURFACE,
                x, ground - site.sink, z, site.sizeX, site.sizeY, site.sizeZ, complex ? 0 : rot, seed));
        if (!complex) {
            return;
        }

        // The complex is never rotated; the underground level is centred under the surface piece.
        int cx = x + site.sizeX / 2;
        int cz = z + site.sizeZ / 2;
        // Room floors are 24 below ground and the vault floor 37 below.
        int levelY = ground - LEVEL_DEPTH;
        int vaultY = levelY - VAULT_DEPTH;
        // Hub in the middle, one room on each side of it.
        int[][] rooms = {{0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        // Paired by index with rooms, so both arrays must keep the same order and length.
        Kind[] kinds = {Kind.HUB, Kind.LAB, Kind.STORES, Kind.ARCHIVE, Kind.STAIR};
        // Each piece's seed is seed + 31 * n, in the order pieces are added (hub 31, lab 62, its
        // corridor 93, and so on). Reordering the additions changes the seed of every later piece.
        int index = 1;
        for (int i = 0; i < rooms.length; i++) {
            // Room centres are CELL = 15 apart. Each 11-wide room spans its centre ± 5, which
            // leaves a 4-block gap between rooms.
            int rx = cx + rooms[i][0] * CELL;
            int rz = cz + rooms[i][1] * CELL;
            builder.addPiece(new Piece(world, site, kinds[i],
                    rx - ROOM / 2, levelY, rz - ROOM / 2, ROOM, ROOM_HEIGHT, ROOM, 0, seed + 31L * index++));
            // Every room but the hub gets a corridor back to the hub.
            if (i != 0) {
                if (rooms[i][1] == 0) {
                    // Runs from the hub's edge row to the room's edge row, one block into each.
                    // For the east room that is cx + 5 to cx + 10, 6 blocks long.
                    int x0 = Math.min(cx, rx) + ROOM / 2;
                    int x1 = Math.max(cx, rx) - ROOM / 2;
                    builder.addPiece(new Piece(world, site, Kind.CORRIDOR_X,
                            x0, levelY, cz - SHAFT / 2, x1 - x0 + 1, SHAFT, SHAFT, 0, seed + 31L * index++));
                } else {
                    // The same on Z. Corridors are 5 wide and 5 tall, centred on the hub's axis.
                    int z0 = Math.min(cz, rz) + ROOM / 2;
                    int z1 = Math.max(cz, rz) - ROOM / 2;
                    builder.addPiece(new Piece(world, site, Kind.CORRIDOR_Z,
                            cx - SHAFT / 2, levelY, z0, SHAFT, SHAFT, z1 - z0 + 1, 0, seed + 31L * index++));
                }
            }
        }
        // Surface hatch straight down into the hub.
        int shaftBottom = levelY + ROOM_HEIGHT - 1;
        builder.addPiece(new Piece(world, site, Kind.SHAFT, cx - SHAFT / 2, shaftBottom, cz - SHAFT / 2,
                SHAFT, ground - shaftBottom, SHAFT, 0, seed + 31L * index++));

        // The vault below the stair room, and a second shaft from it up to the room level.
        int vaultZ = cz - CELL;
        int vaultTop = vaultY + VAULT_HEIGHT - 1;
        builder.addPiece(new Piece(world, site, Kind.VAULT,
                cx - ROOM / 2, vaultY, vaultZ - ROOM / 2, ROOM, VAULT_HEIGHT, ROOM, 0, seed + 31L * index++));
        // Runs from the vault's ceiling row (ground - 31) to the stair room's floor row (ground -
        // 24), levelY - vaultTop + 1 = 8 blocks. This is the last piece, so index is not advanced.
        builder.addPiece(new Piece(world, site, Kind.SHAFT,
                cx - SHAFT / 2, vaultTop, vaultZ - SHAFT / 2, SHAFT, levelY - vaultTop + 1, SHAFT, 0, seed + 31L * index));
    }

    @Override
    public StructureType<?> type() {
        // Must be the type registered with CODEC so the structure decodes with its world and site
        // fields.
        return FrontierStructures.RUIN.get();
    }

    public enum Kind {
        SURFACE, SHAFT, HUB, LAB, STORES, ARCHIVE, STAIR, VAULT, CORRIDOR_X, CORRIDOR_Z
    }

    public static class Piece extends FerrantPiece {
        private final FrontierWorld world;
        private final FrontierSite site;
        private final Kind kind;

        public Piece(FrontierWorld world, FrontierSite site, Kind kind,
                      int x, int y, int z, int sizeX, int sizeY, int sizeZ, int rot, long seed) {
            super(FrontierStructures.PIECE.get(), 0, x, y, z, sizeX, sizeY, sizeZ, rot, seed);
            this.world = world;
            this.site = site;
            this.kind = kind;
        }

        /**
         * Load path. The tag keys must match the ones written in addAdditionalSaveData.
         */
        public Piece(StructurePieceType type, CompoundTag tag) {
            super(type, tag);
            this.world = RuinEnums.get(tag, "World", FrontierWorld.class);
            this.site = RuinEnums.get(tag, "Site", FrontierSite.class);
            this.kind = RuinEnums.get(tag, "Kind", Kind.class);
        }

        @Override
        protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
            super.addAdditionalSaveData(ctx, tag);
            RuinEnums.put(tag, "World", world);
            RuinEnums.put(tag, "Site", site);
            RuinEnums.put(tag, "Kind", kind);
        }

        public FrontierWorld world() {
            return world;
        }

        public FrontierSite site() {
            return site;
        }

        public Kind kind() {
            return kind;
        }

        @Override
        public void postProcess(WorldGenLevel level, StructureManager sm, ChunkGenerator cg,
                                RandomSource random, BoundingBox chunk, ChunkPos chunkPos, BlockPos reference) {
            // Called once per chunk the piece overlaps; the chunk box is passed on to the drawing.
            FrontierRuins.draw(this, level, chunk);
        }
    }
}
