/*
 * Generates an underground ruin below a small tower from a single seed. findGenerationPoint
 * samples the tower's 7 by 7 footprint for dry, nearly level ground at or above sea level, fixes
 * the heights of the chambers and the vault, and defers the rest to layOut. layOut grows a plan of
 * chambers on a 5 by 5 grid around a hub, then turns it into Piece boxes: rooms, a passage along
 * each parent link, a shaft up to a tower, and a vault with its own shaft under the vault stair.
 * Each Piece saves its Kind beside the data its FerrantPiece parent saves, and postProcess picks a
 * builder by that Kind.
 */
package com.belvatix.ruins;

import com.mojang.serialization.MapCodec;
import com.belvatix.registry.ModBlocks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

/**
 * The deepworks: an underground complex beneath a small ruined tower. A shaft drops from the tower to a hub
 * chamber; further chambers sit on a grid around it, joined by passages: barracks, stores, a library and a
 * hall of machines.
 *
 * <p>From the vault stair a second shaft leads down to the vault near the bottom of the world, with its
 * chests, a spawner and one of Ferrant's notes.</p>
 */
public class FerrantDeepworks extends Structure {

    public static final MapCodec<FerrantDeepworks> CODEC = simpleCodec(FerrantDeepworks::new);

    /**
     * Chamber centres lie CELL blocks apart and each chamber is ROOM wide, which leaves a 5 block
     * gap between neighbours. GRID limits plan offsets to -2..2 on each axis, so there are 25
     * cells at most.
     */
    static final int CELL = 16;
    static final int ROOM = 11;
    static final int ROOM_HEIGHT = 6;
    static final int GRID = 2;
    /** width of the shafts and of the passages between chambers */
    static final int SHAFT = 5;
    static final int VAULT_HEIGHT = 7;

    public FerrantDeepworks(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        // When RuinSpacing.yields reports true, no deepworks start in this chunk.
        if (RuinSpacing.yields(context, this)) return Optional.empty();
        ChunkPos chunk = context.chunkPos();
        int x = chunk.getMiddleBlockX();
        int z = chunk.getMiddleBlockZ();

        // the ground under the tower has to be dry and nearly flat
        int surface = Integer.MAX_VALUE;
        int highest = Integer.MIN_VALUE;
        // Samples the four corners of the tower footprint, x-3..x+3 and z-3..z+3. If a corner's
        // surface map and ocean-floor map disagree, something the floor map skips, such as water,
        // lies above the ground there, so the site is rejected.
        for (int[] at : new int[][]{{x - 3, z - 3}, {x + 3, z - 3}, {x - 3, z + 3}, {x + 3, z + 3}}) {
            int land = context.chunkGenerator().getFirstOccupiedHeight(at[0], at[1], Heightmap.Types.WORLD_SURFACE_WG,
                    context.heightAccessor(), context.randomState());
            int floor = context.chunkGenerator().getFirstOccupiedHeight(at[0], at[1], Heightmap.Types.OCEAN_FLOOR_WG,
                    context.heightAccessor(), context.randomState());
            if (land != floor) return Optional.empty();
            surface = Math.min(surface, land);
            highest = Math.max(highest, land);
        }
        // Example: corner heights 68, 70, 71 and 72 give surface 68 and highest 72. The spread of
        // 4 passes, and the tower is set at the lowest corner.
        if (highest - surface > 6) return Optional.empty();

        // above the waterline: Ferrant went *down* from dry land
        if (surface < context.chunkGenerator().getSeaLevel()) return Optional.empty();

        int minY = context.heightAccessor().getMinY();
        // the chambers sit at least 40 blocks below the surface, no higher than y -10 and at least 24 above the floor
        int levelY = Math.max(minY + 24, Math.min(surface - 40, -10));
        int vaultY = minY + 6;
        // One seed drawn here drives the whole layout, so layOut can run later inside the builder
        // callback. surface is reassigned in the loop, so the lambda captures the copy in top
        // instead.
        long seed = context.random().nextLong();
        int top = surface;
        return Optional.of(new GenerationStub(new BlockPos(x, top, z),
                builder -> layOut(builder, seed, x, z, levelY, vaultY, top)));
    }

    /**
     * Chamber kinds are built by room(). TOWER, SHAFT, VAULT and the two corridor kinds each have
     * their own builder in Piece.postProcess.
     */
    public enum Kind {TOWER, SHAFT, HUB, BARRACKS, STORAGE, LIBRARY, MACHINE_HALL, VAULT_STAIR, VAULT, CORRIDOR_X, CORRIDOR_Z}

    /** A chamber on the grid. Private: the plan is never rebuilt after its pieces are saved. */
    private record Cell(int dx, int dz, Kind kind, int parent) {}

    /**
     * Room count and room kinds by seed. The hub always exists; what fills the rest of Ferrant's hall changes
     * from seed to seed, so the deepworks never look stamped out of one mould.
     */
    public static void layOut(StructurePiecesBuilder builder, long seed, int x, int z,
                              int levelY, int vaultY, int surface) {
        // Both generators come from the same seed: this one for extra rooms and placement, and a
        // java.util.Random for the shuffle. The same seed therefore always gives the same plan.
        RandomSource random = RandomSource.create(seed);
        List<Cell> cells = new ArrayList<>();
        // The hub sits at offset (0, 0) with parent -1. It is the only cell added without a parent
        // index, so it is the only one that gets no passage.
        cells.add(new Cell(0, 0, Kind.HUB, -1));

        List<Kind> kinds = new ArrayList<>(List.of(Kind.BARRACKS, Kind.STORAGE, Kind.LIBRARY, Kind.MACHINE_HALL));
        Collections.shuffle(kinds, new Random(seed));
        // a few extra rooms by chance, so two deepworks are not twins
        Kind[] extras = {Kind.STORAGE, Kind.BARRACKS, Kind.MACHINE_HALL, Kind.STORAGE};
        // nextInt(3) adds zero to two extra rooms. STORAGE appears twice in extras, so it is drawn
        // twice as often as each other kind. The vault stair is appended last, after every other
        // chamber.
        for (int i = random.nextInt(3); i > 0; i--) kinds.add(extras[random.nextInt(extras.length)]);
        kinds.add(Kind.VAULT_STAIR);

        Direction[] ways = {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST};
        for (Kind kind : kinds) {
            // Each kind gets 40 tries to step one cell north, south, east or west from an existing
            // chamber into a free cell. If all 40 fail, that kind is simply left out of the plan.
            for (int tries = 0; tries < 40; tries++) {
                // the vault stair first tries to hang off the last chamber placed
                int parent = kind == Kind.VAULT_STAIR && tries < 20
                        ? cells.size() - 1 : random.nextInt(cells.size());
                Direction way = ways[random.nextInt(4)];
                int dx = cells.get(parent).dx + way.getStepX();
                int dz = cells.get(parent).dz + way.getStepZ();
                // Steps past ±GRID and cells already taken are rejected. After 20 tries, the vault
                // stair's parent is drawn at random like any other kind's.
                if (Math.abs(dx) > GRID || Math.abs(dz) > GRID) continue;
                if (cells.stream().anyMatch(c -> c.dx == dx && c.dz == dz)) continue;
                // parent is an index into cells, which only grows, so the index stays valid for
                // the passage loop below.
                cells.add(new Cell(dx, dz, kind, parent));
                break;
            }
        }

        int index = 0;
        for (Cell cell : cells) {
            // Example: offset (1, 0) puts the centre 16 blocks east, and the box spans
            // centre-5..centre+5. Each piece's seed is seed plus 31 times its place in the build
            // order.
            int cx = x + cell.dx * CELL;
            int cz = z + cell.dz * CELL;
            builder.addPiece(new Piece(cell.kind, cx - ROOM / 2, levelY, cz - ROOM / 2, ROOM, ROOM_HEIGHT, ROOM,
                    seed + 31L * index++));
        }
        // passages between each chamber and the one it was attached to
        for (Cell cell : cells) {
            if (cell.parent < 0) continue;
            Cell from = cells.get(cell.parent);
            int ax = x + from.dx * CELL, az = z + from.dz * CELL;
            int bx = x + cell.dx * CELL, bz = z + cell.dz * CELL;
            // Parent and child differ by one step on one axis, so equal z means east-west
            // neighbours. Example: hub at x and child at x+16 give x0 = x+5 and x1 = x+11. That is
            // a 7 block passage whose end blocks overlap both rooms' walls, with its 5 wide
            // cross-section centred on the rooms' middle row.
            if (az == bz) {
                int x0 = Math.min(ax, bx) + ROOM / 2, x1 = Math.max(ax, bx) - ROOM / 2;
                builder.addPiece(new Piece(Kind.CORRIDOR_X, x0, levelY, az - SHAFT / 2,
                        x1 - x0 + 1, SHAFT, SHAFT, seed + 31L * index++));
            } else {
                int z0 = Math.min(az, bz) + ROOM / 2, z1 = Math.max(az, bz) - ROOM / 2;
                builder.addPiece(new Piece(Kind.CORRIDOR_Z, ax - SHAFT / 2, levelY, z0,
                        SHAFT, SHAFT, z1 - z0 + 1, seed + 31L * index++));
            }
        }

        // the shaft: from the hub's ceiling up to the surface under the tower
        int shaftBottom = levelY + ROOM_HEIGHT - 1;
        // The shaft starts in the hub's roof layer, levelY + 5, and is surface - shaftBottom tall,
        // so it ends at surface - 1. With levelY -10 and surface 70 it runs from -5 to 69.
        builder.addPiece(new Piece(Kind.SHAFT, x - SHAFT / 2, shaftBottom, z - SHAFT / 2,
                SHAFT, surface - shaftBottom, SHAFT, seed + 31L * index++));
        // The tower box matches the footprint sampled in findGenerationPoint. Its bottom layer,
        // surface - 1, is the same layer as the shaft's top.
        builder.addPiece(new Piece(Kind.TOWER, x - 3, surface - 1, z - 3, 7, 10, 7, seed + 31L * index++));
        // and the vault: its own little room under the vault stair
        Cell stair = cells.stream().filter(c -> c.kind == Kind.VAULT_STAIR).findFirst().orElse(cells.getLast());
        int sx = x + stair.dx * CELL, sz = z + stair.dz * CELL;
        int vaultTop = vaultY + VAULT_HEIGHT - 1;
        builder.addPiece(new Piece(Kind.VAULT, sx - ROOM / 2, vaultY, sz - ROOM / 2, ROOM, VAULT_HEIGHT, ROOM,
                seed + 31L * index++));
        // the vault's own way up: straight to the vault stair's floor
        builder.addPiece(new Piece(Kind.SHAFT, sx - SHAFT / 2, vaultTop, sz - SHAFT / 2,
                SHAFT, levelY - vaultTop + 1, SHAFT, seed + 31L * index));
    }

    @Override
    public StructureType<?> type() {
        return RuinsStructures.DEEPWORKS.get();
    }

    /**
     * One box of the deepworks. Its Kind decides what postProcess builds, and the builders address
     * blocks from 0 to size - 1 on each axis of the box.
     */
    public static class Piece extends FerrantPiece {
        private final Kind kind;

        public Piece(Kind kind, int x, int y, int z, int sizeX, int sizeY, int sizeZ, long seed) {
            super(RuinsStructures.DEEPWORKS_PIECE.get(), 0, x, y, z, sizeX, sizeY, sizeZ, 0, seed);
            this.kind = kind;
        }

        public Piece(StructurePieceType type, CompoundTag tag) {
            super(type, tag);
            // Reads the Kind back under the same "Kind" key that addAdditionalSaveData writes. The
            // two keys must match for saved pieces to load.
            this.kind = RuinEnums.get(tag, "Kind", Kind.class);
        }

        @Override
        protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
            super.addAdditionalSaveData(context, tag);
            RuinEnums.put(tag, "Kind", kind);
        }

        public Kind kind() { return kind; }

        @Override
        public void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                                RandomSource random, BoundingBox chunk, ChunkPos chunkPos, BlockPos reference) {
            // HUB, BARRACKS, STORAGE, LIBRARY, MACHINE_HALL and VAULT_STAIR all fall to the
            // default branch and share room().
            switch (kind) {
                case TOWER -> tower(level, chunk);
                case SHAFT -> shaft(level, chunk);
                case VAULT -> vault(level, chunk);
                case CORRIDOR_X, CORRIDOR_Z -> corridor(level, chunk);
                default -> room(level, chunk);
            }
        }

        /**
         * Cave air, not plain air, fills every hollow these builders make.
         */
        private static final BlockState AIR = Blocks.CAVE_AIR.defaultBlockState();

        private BlockState ladder() {
            // Every ladder here faces NORTH with a solid block south of it. The hub, stair and
            // vault place theirs at (5, 6) backed by trim at z 7, the shaft at (2, 3) backed by
            // its wall at z 4, and the tower at (3, 4) backed by trim at z 5. In world terms these
            // all sit at (x, z + 1) of their column's centre, so the ladders stack into one climb.
            return Blocks.LADDER.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH);
        }

        private BlockState lantern() {
            return Blocks.LANTERN.defaultBlockState().setValue(BlockStateProperties.HANGING, true);
        }

        /** Floor, walls and a roof of worn stone; everything else air for the room itself. */
        private void shell(WorldGenLevel level, BoundingBox chunk, int w, int h, int d) {
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    for (int z = 0; z < d; z++) {
                        boolean edge = x == 0 || z == 0 || x == w - 1 || z == d - 1;
                        if (y == 0) {
                            put(level, chunk, x, y, z, FerrantBlocks.wornFloor(noise(x, y, z, 1)));
                        } else if (y == h - 1) {
                            put(level, chunk, x, y, z, FerrantBlocks.wornWall(noise(x, y, z, 2)));
                        } else {
                            put(level, chunk, x, y, z, edge ? FerrantBlocks.wornWall(noise(x, y, z, 3)) : AIR);
                        }
                    }
                }
            }
        }

        /** Cobwebs in a room that has been empty a long time, hung just under the roof where there is air. */
        private void cobwebs(WorldGenLevel level, BoundingBox chunk, int count) {
            for (int i = 0; i < count; i++) {
                // Each noise value is scaled by the interior width and offset by 1 to aim inside
                // the walls. A spot that is not air is skipped, and two draws can hit the same
                // spot, so fewer than count webs may appear.
                int x = 1 + (int) (noise(i, 0, 0, 4) * (sizeX - 2));
                int z = 1 + (int) (noise(i, 0, 1, 4) * (sizeZ - 2));
                int y = sizeY - 2;
                if (get(level, chunk, x, y, z).isAir()) put(level, chunk, x, y, z, Blocks.COBWEB.defaultBlockState());
            }
        }

        private FerrantNotes.Note note(int salt) {
            List<FerrantNotes.Note> notes = FerrantNotes.DEEPWORKS;
            // A noise value times the list size picks an index. A different salt lets lecterns in
            // one piece draw different notes.
            return notes.get((int) (noise(0, 0, 0, salt) * notes.size()));
        }

        private void room(WorldGenLevel level, BoundingBox chunk) {
            shell(level, chunk, sizeX, sizeY, sizeZ);
            // top is the highest inside layer, one below the roof: 4 for a 6 high room.
            int top = sizeY - 2;
            // four corner pillars
            for (int[] p : new int[][]{{1, 1}, {sizeX - 2, 1}, {1, sizeZ - 2}, {sizeX - 2, sizeZ - 2}}) {
                fill(level, chunk, p[0], 1, p[1], p[0], top, p[1], FerrantBlocks.trim());
            }
            switch (kind) {
                case HUB -> {
                    fill(level, chunk, 5, 1, 7, 5, top, 7, FerrantBlocks.trim());  // backing for the ladder
                    // The ladder runs to top + 1, the roof layer, where the shaft to the surface
                    // begins.
                    for (int y = 1; y <= top + 1; y++) put(level, chunk, 5, y, 6, ladder());
                    for (int[] p : new int[][]{{2, 2}, {8, 2}, {2, 8}, {8, 8}}) {
                        // Each of the four lanterns is placed only where its noise value is under
                        // 0.7.
                        if (noise(p[0], 9, p[1], 5) < 0.7) put(level, chunk, p[0], top, p[1], lantern());
                    }
                    lectern(level, chunk, 2, 1, 5, Direction.EAST, note(6));
                    chest(level, chunk, 8, 1, 5, Direction.WEST, FerrantPiece.loot("ferrant_storage"));
                }
                case BARRACKS -> {
                    // Beds go at x 2, 4, 6 and 8 along both the z = 2 and z = 8 rows, each kept
                    // when its noise is under 0.8.
                    for (int x = 2; x <= sizeX - 3; x += 2) {
                        if (noise(x, 1, 2, 5) < 0.8) {
                            bed(level, chunk, x, 1, 2, Direction.NORTH, Blocks.STRAW_BED.defaultBlockState());
                        }
                        if (noise(x, 1, sizeZ - 3, 5) < 0.8) {
                            bed(level, chunk, x, 1, sizeZ - 3, Direction.SOUTH, Blocks.STRAW_BED.defaultBlockState());
                        }
                    }
                    spawner(level, chunk, 5, 1, 5, EntityTypes.ZOMBIE);
                    chest(level, chunk, 9, 1, 5, Direction.WEST, FerrantPiece.loot("ferrant_barracks"));
                    if (noise(5, 9, 5, 5) < 0.6) put(level, chunk, 5, top, 3, lantern());
                    cobwebs(level, chunk, 4);
                }
                case STORAGE -> {
                    // Barrel banks stand at x 2, 3, 7 and 8, two high. They are denser on the
                    // floor (0.7) than on top (0.35), and the middle row z = 5 is skipped on every
                    // bank.
                    for (int x : new int[]{2, 3, sizeX - 4, sizeX - 3}) {
                        for (int z = 2; z <= sizeZ - 3; z++) {
                            for (int y = 1; y <= 2; y++) {
                                if (z != sizeZ / 2 && noise(x, y, z, 5) < (y == 1 ? 0.7 : 0.35)) {
                                    barrel(level, chunk, x, y, z, FerrantPiece.loot("ferrant_ore_crate"));
                                }
                            }
                        }
                    }
                    chest(level, chunk, sizeX / 2, 1, sizeZ - 2, Direction.NORTH, FerrantPiece.loot("ferrant_storage"));
                    put(level, chunk, sizeX / 2, top, sizeZ / 2, lantern());
                }
                case LIBRARY -> {
                    // i walks 1..9 along all four inner wall lines at once, so corner spots are
                    // visited twice. Shelves skip the middle row and column (5) and stand up to
                    // three high where noise is under 0.75.
                    for (int i = 1; i <= sizeX - 2; i++) {
                        for (int y = 1; y <= 3; y++) {
                            for (int[] p : new int[][]{{i, 1}, {i, sizeZ - 2}, {1, i}, {sizeX - 2, i}}) {
                                if (p[0] != sizeX / 2 && p[1] != sizeZ / 2 && noise(p[0], y, p[1], 5) < 0.75) {
                                    put(level, chunk, p[0], y, p[1], Blocks.BOOKSHELF.defaultBlockState());
                                }
                            }
                        }
                    }
                    // Two lecterns flank the centre: one always holds note 1, the other a note
                    // chosen from this piece's noise.
                    lectern(level, chunk, sizeX / 2 - 1, 1, sizeZ / 2, Direction.EAST, FerrantNotes.DEEPWORKS.get(1));
                    lectern(level, chunk, sizeX / 2 + 1, 1, sizeZ / 2, Direction.WEST, note(7));
                    chest(level, chunk, sizeX / 2, 1, 3, Direction.SOUTH, FerrantPiece.loot("ferrant_library"));
                    put(level, chunk, sizeX / 2, top, sizeZ / 2, lantern());
                }
                case MACHINE_HALL -> {
                    // A 3 by 3 casing plinth covers 4..6. Coils sit on it everywhere except the
                    // centre at 0.6, with a scatter of casing one layer higher at 0.25.
                    for (int x = 4; x <= 6; x++) {
                        for (int z = 4; z <= 6; z++) {
                            put(level, chunk, x, 1, z, ModBlocks.HEAT_PROOF_CASING.get().defaultBlockState());
                            boolean centre = x == 5 && z == 5;
                            if (!centre && noise(x, 2, z, 5) < 0.6) {
                                put(level, chunk, x, 2, z, ModBlocks.HEATING_COIL.get().defaultBlockState());
                            }
                            if (!centre && noise(x, 3, z, 5) < 0.25) {
                                put(level, chunk, x, 3, z, ModBlocks.HEAT_PROOF_CASING.get().defaultBlockState());
                            }
                        }
                    }
                    // not a working machine: hulls, frames and casings stand about on the floor
                    BlockState[] parts = {
                        ModBlocks.LV_HULL.get().defaultBlockState(),
                        ModBlocks.MV_HULL.get().defaultBlockState(),
                        ModBlocks.STEEL_FRAME.get().defaultBlockState(),
                        ModBlocks.SOLID_STEEL_CASING.get().defaultBlockState(),
                    };
                    int[][] spots = {{2, 2}, {8, 2}, {2, 5}, {8, 5}, {5, 2}};
                    for (int i = 0; i < spots.length; i++) {
                        // Each of the five floor spots gets a part with chance 0.7. A second noise
                        // value scaled by the four entries picks which part.
                        if (noise(i, 1, 0, 6) < 0.7) {
                            put(level, chunk, spots[i][0], 1, spots[i][1],
                                    parts[(int) (noise(i, 1, 1, 6) * parts.length)]);
                        }
                    }
                    // A line of pipe runs along z = 3 just under the roof, each block kept at 0.7.
                    for (int x = 1; x <= sizeX - 2; x++) {
                        if (noise(x, top, 3, 7) < 0.7) put(level, chunk, x, top, 3, FerrantBlocks.pipeBlock());
                    }
                    spawner(level, chunk, 2, 1, sizeZ - 3, EntityTypes.SKELETON);
                    chest(level, chunk, sizeX - 3, 1, sizeZ - 3, Direction.WEST, FerrantPiece.loot("ferrant_machine_hall"));
                    put(level, chunk, sizeX / 2, top, sizeZ - 4, lantern());
                    cobwebs(level, chunk, 3);
                }
                case VAULT_STAIR -> {
                    fill(level, chunk, 5, 1, 7, 5, top, 7, FerrantBlocks.trim());
                    // Only two ladder blocks are placed here. The climb to the vault comes up
                    // through the vault's own shaft, whose top layer is this room's floor level.
                    for (int y = 1; y <= 2; y++) put(level, chunk, 5, y, 6, ladder());
                    lectern(level, chunk, 2, 1, 5, Direction.EAST, FerrantNotes.DEEPWORKS.get(3));
                    put(level, chunk, 5, top, 3, lantern());
                }
                default -> {
                }
            }
        }

        private void corridor(WorldGenLevel level, BoundingBox chunk) {
            // Fills length by SHAFT by SHAFT with floor at y 0, roof at y 4, side walls at a = 0
            // and 4, and air between. Its end layers, which overlap the rooms' walls, are
            // therefore hollow inside.
            boolean alongX = kind == Kind.CORRIDOR_X;
            int length = alongX ? sizeX : sizeZ;
            for (int i = 0; i < length; i++) {
                for (int a = 0; a < SHAFT; a++) {
                    for (int y = 0; y < SHAFT; y++) {
                        int x = alongX ? i : a, z = alongX ? a : i;
                        boolean side = a == 0 || a == SHAFT - 1;
                        BlockState state = y == 0 ? FerrantBlocks.wornFloor(noise(x, y, z, 1))
                                : (y == SHAFT - 1 || side) ? FerrantBlocks.wornWall(noise(x, y, z, 3)) : AIR;
                        put(level, chunk, x, y, z, state);
                    }
                }
            }
            // A lantern goes mid-way at y 3, just below the roof, with chance 0.7.
            int mid = length / 2;
            if (noise(mid, 3, SHAFT / 2, 8) < 0.7) {
                put(level, chunk, alongX ? mid : SHAFT / 2, 3, alongX ? SHAFT / 2 : mid, lantern());
            }
        }

        private void shaft(WorldGenLevel level, BoundingBox chunk) {
            // Each 5 by 5 layer gets walls on its rim, air in the 3 by 3 core, and a ladder at (2,
            // 3), from bottom to top.
            for (int y = 0; y < sizeY; y++) {
                for (int x = 0; x < SHAFT; x++) {
                    for (int z = 0; z < SHAFT; z++) {
                        boolean edge = x == 0 || z == 0 || x == SHAFT - 1 || z == SHAFT - 1;
                        put(level, chunk, x, y, z, edge ? FerrantBlocks.wornWall(noise(x, y, z, 3))
                                : (x == SHAFT / 2 && z == SHAFT - 2) ? ladder() : AIR);
                    }
                }
            }
            // a lantern every twelve blocks down
            for (int y = 8; y < sizeY - 2; y += 12) put(level, chunk, 1, y, 1, Blocks.LANTERN.defaultBlockState());
        }

        private void tower(WorldGenLevel level, BoundingBox chunk) {
            // w is the last index, 6 for the 7 wide box. The rubble frames the 3 by 3 mouth at
            // 2..4, which lines up with the shaft's core.
            int w = sizeX - 1;
            // rubble foundation around the shaft mouth, leaving the mouth itself open
            foundation(level, chunk, 0, 0, w, 1, FerrantBlocks.rubble());
            foundation(level, chunk, 0, w - 1, w, w, FerrantBlocks.rubble());
            foundation(level, chunk, 0, 2, 1, 4, FerrantBlocks.rubble());
            foundation(level, chunk, w - 1, 2, w, 4, FerrantBlocks.rubble());
            clear(level, chunk, 0, 0, w, w, 1, sizeY - 1);

            // foundation slab
            for (int x = 0; x <= w; x++) {
                for (int z = 0; z <= w; z++) {
                    // Layer 0 is the same height as the shaft's top layer, and the open mouth lies
                    // over the shaft's core and ladder.
                    boolean mouth = x >= 2 && x <= 4 && z >= 2 && z <= 4;
                    if (!mouth) put(level, chunk, x, 0, z, FerrantBlocks.wornFloor(noise(x, 0, z, 1)));
                    boolean edge = x == 0 || z == 0 || x == w || z == w;
                    if (edge) {
                        boolean corner = (x == 0 || x == w) && (z == 0 || z == w);
                        // Corners stand 8 high in trim. Other edge blocks rise 2 plus six times
                        // the noise value, truncated; for example, noise 0.5 gives 5.
                        int height = corner ? 8 : 2 + (int) (6.0 * noise(x, 9, z, 2));
                        for (int y = 1; y <= height; y++) {
                            if (z == 0 && x == 3 && y <= 2) continue; // the doorway
                            put(level, chunk, x, y, z, corner ? FerrantBlocks.trim() : FerrantBlocks.wornWall(noise(x, y, z, 3)));
                        }
                    }
                }
            }
            // the inside of the tower: a ring of slabs inside the walls and the top of the ladder
            for (int x = 1; x <= w - 1; x++) {
                for (int z = 1; z <= w - 1; z++) {
                    boolean ring = x == 1 || x == w - 1 || z == 1 || z == w - 1;
                    // The slab ring also leaves (3, 1) open, just inside the doorway at (3, 0).
                    if (ring && !(x == 3 && z == 1)) put(level, chunk, x, 1, z,
                            Blocks.STONE_BRICK_SLAB.defaultBlockState());
                }
            }
            // The trim at (3, 1, 6) backs the ladder at (3, 1, 5), which sits at the same world
            // column as the shaft's ladder one layer down.
            put(level, chunk, 3, 1, w - 1, FerrantBlocks.trim());
            put(level, chunk, 3, 1, w - 2, ladder());
        }

        private void vault(WorldGenLevel level, BoundingBox chunk) {
            shell(level, chunk, sizeX, sizeY, sizeZ);
            int top = sizeY - 2;
            // steel cladding and trim along the walls
            for (int x = 0; x < sizeX; x++) {
                for (int z = 0; z < sizeZ; z++) {
                    boolean edge = x == 0 || z == 0 || x == sizeX - 1 || z == sizeZ - 1;
                    if (edge && (x + z) % 2 == 0) {
                        put(level, chunk, x, 3, z, ModBlocks.SOLID_STEEL_CASING.get().defaultBlockState());
                    }
                    if (edge) put(level, chunk, x, 1, z, FerrantBlocks.trim());
                }
            }
            fill(level, chunk, 5, 1, 7, 5, top, 7, FerrantBlocks.trim());
            // The ladder climbs into the roof layer, which is the vault shaft's bottom layer at
            // vaultTop, so the two meet.
            for (int y = 1; y <= top + 1; y++) put(level, chunk, 5, y, 6, ladder());
            chest(level, chunk, 3, 1, 9, Direction.NORTH, FerrantPiece.loot("ferrant_vault"));
            chest(level, chunk, 7, 1, 9, Direction.NORTH, FerrantPiece.loot("ferrant_vault"));
            spawner(level, chunk, 5, 1, 2, EntityTypes.CAVE_SPIDER);
            lectern(level, chunk, 8, 1, 3, Direction.WEST, FerrantNotes.DEEPWORKS.get(4));
            put(level, chunk, 2, top, 2, lantern());
            put(level, chunk, 8, top, 8, lantern());
            cobwebs(level, chunk, 5);
        }
    }
}
