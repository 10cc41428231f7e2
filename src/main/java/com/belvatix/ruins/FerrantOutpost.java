/*
 * Generates a small ruined outpost as a world-gen structure, in one of three building layouts
 * chosen per candidate chunk. findGenerationPoint draws a variant, a rotation value and a seed
 * from the chunk's worldgen random. It keeps the site only when five sampled columns are dry, at
 * or above sea level and within MAX_SLOPE blocks of each other, then returns a stub that adds one
 * Piece. The Piece stores its variant in NBT next to FerrantPiece's own data. Its postProcess lays
 * a foundation, clears the interior, lays a floor and hands off to that variant's builder, which
 * uses noise values to decide which blocks are missing or worn.
 */
package com.belvatix.ruins;

import com.mojang.serialization.MapCodec;
import com.belvatix.registry.ModBlocks;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/** A small ruined Ferrant outpost in one of three building variants, placed only on dry,
 *  near-level ground at or above sea level. */
public class FerrantOutpost extends Structure {

    /**
     * Built by simpleCodec from StructureSettings alone, so no outpost-specific field is read from
     * or written to data files.
     */
    public static final MapCodec<FerrantOutpost> CODEC = simpleCodec(FerrantOutpost::new);

    /**
     * Each constant gives the piece's extent in blocks along x, y and z. The same numbers size the
     * footprint probed for terrain and the piece's own bounds, so a layout must stay inside sizeX
     * by sizeY by sizeZ.
     */
    public enum Variant {
        WORKSHOP(13, 8, 9),
        BOILER_HOUSE(9, 14, 9),
        SURVEY_TOWER(7, 13, 7);

        final int sizeX, sizeY, sizeZ;

        Variant(int sizeX, int sizeY, int sizeZ) {
            this.sizeX = sizeX;
            this.sizeY = sizeY;
            this.sizeZ = sizeZ;
        }
    }

    public FerrantOutpost(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        // When RuinSpacing.yields reports true for this chunk, no outpost is attempted here.
        if (RuinSpacing.yields(context, this)) return Optional.empty();

        WorldgenRandom rng = context.random();
        // The variant, then the rotation (0 to 3), then the seed are drawn in that order from the
        // same random. Reordering or adding draws changes what every existing world seed produces.
        Variant variant = Variant.values()[rng.nextInt(Variant.values().length)];
        int rot = rng.nextInt(4);

        ChunkPos chunk = context.chunkPos();
        // The piece origin sits one block in from the chunk's minimum corner. y is passed as 0 to
        // footprint because only the box's x and z bounds are probed below.
        int x = chunk.getMinBlockX() + 1;
        int z = chunk.getMinBlockZ() + 1;
        BoundingBox box = FerrantPiece.footprint(x, 0, z, variant.sizeX, variant.sizeY, variant.sizeZ, rot);

        // Park it on level ground: every footprint corner and the center must be dry,
        // the whole pad within a few blocks of level.
        int lowest = Integer.MAX_VALUE, highest = Integer.MIN_VALUE;
        // The five probes are the four footprint corners and the center. For example, minX 17 and
        // maxX 29 give a center x of 23.
        for (int[] probe : new int[][]{
                {box.minX(), box.minZ()}, {box.maxX(), box.minZ()},
                {box.minX(), box.maxZ()}, {box.maxX(), box.maxZ()},
                {(box.minX() + box.maxX()) / 2, (box.minZ() + box.maxZ()) / 2}}) {
            int surface = context.chunkGenerator().getFirstOccupiedHeight(probe[0], probe[1],
                    Heightmap.Types.WORLD_SURFACE_WG, context.heightAccessor(), context.randomState());
            int floor = context.chunkGenerator().getFirstOccupiedHeight(probe[0], probe[1],
                    Heightmap.Types.OCEAN_FLOOR_WG, context.heightAccessor(), context.randomState());
            // The two heightmaps differ where something like water lies over the solid floor, so
            // any wet probe rejects the site.
            if (surface != floor) return Optional.empty();
            lowest = Math.min(lowest, surface);
            highest = Math.max(highest, surface);
        }
        // With probe heights 64, 66, 69, 65 and 67 the spread is 5 and passes. A 70 in place of 69
        // would fail, and so would any lowest height below sea level.
        if (highest - lowest > MAX_SLOPE || lowest < context.chunkGenerator().getSeaLevel()) {
            return Optional.empty();
        }

        // The piece rests at the midpoint, rounded down: lowest 64 and highest 69 give y 66.
        int y = (lowest + highest) / 2;
        // This seed travels with the Piece into its saved data, so the layout comes from stored
        // values rather than the chunk random at build time.
        long seed = rng.nextLong();
        return Optional.of(new GenerationStub(new BlockPos(x, y, z),
                builder -> builder.addPiece(new Piece(x, y, z, variant, rot, seed))));
    }

    @Override
    public StructureType<?> type() {
        return RuinsStructures.OUTPOST.get();
    }

    /**
     * The largest allowed difference between the highest and lowest of the five probed surface
     * heights.
     */
    private static final int MAX_SLOPE = 5;

    public static class Piece extends FerrantPiece {

        /**
         * Set by both constructors and written under the "Variant" key, so a piece that is
         * reloaded builds the same layout.
         */
        private final Variant variant;

        /**
         * Used at generation time. Sizes, rotation and seed go to FerrantPiece, and only the
         * variant is kept here.
         */
        public Piece(int x, int y, int z, Variant variant, int rot, long seed) {
            super(RuinsStructures.OUTPOST_PIECE.get(), 0, x, y, z,
                    variant.sizeX, variant.sizeY, variant.sizeZ, rot, seed);
            this.variant = variant;
        }

        /**
         * Used when loading. The key must match the one written in addAdditionalSaveData.
         */
        public Piece(StructurePieceType type, CompoundTag tag) {
            super(type, tag);
            this.variant = RuinEnums.get(tag, "Variant", Variant.class);
        }

        @Override
        protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
            // The superclass data is written first, and the variant is added to the same tag.
            super.addAdditionalSaveData(ctx, tag);
            RuinEnums.put(tag, "Variant", variant);
        }

        public Variant variant() {
            return variant;
        }

        /**
         * Called with the bounding box of the chunk being generated, and every put or clear
         * receives that box. All coordinates are local, from 0 to size minus 1 on each axis.
         */
        @Override
        public void postProcess(WorldGenLevel level, StructureManager manager, ChunkGenerator generator,
                RandomSource random, BoundingBox chunk, ChunkPos chunkPos, BlockPos reference) {
            int maxX = sizeX - 1;
            int maxZ = sizeZ - 1;

            // Order matters here: foundation, then clearing y 1 to sizeY-1, then the floor at y 0,
            // then the variant. Later steps overwrite earlier ones, so variant blocks win over
            // cleared air and floor.
            foundation(level, chunk, 0, 0, maxX, maxZ, FerrantBlocks.rubble());
            clear(level, chunk, 0, 0, maxX, maxZ, 1, sizeY - 1);

            // Worn floor across the whole footprint
            for (int x = 0; x <= maxX; x++) {
                for (int z = 0; z <= maxZ; z++) {
                    // Each floor block's worn state comes from noise at that position with salt 1.
                    put(level, chunk, x, 0, z, FerrantBlocks.wornFloor(noise(x, 0, z, 1)));
                }
            }

            // The three cases cover every Variant constant.
            switch (variant) {
                case WORKSHOP -> workshop(level, chunk);
                case BOILER_HOUSE -> boilerHouse(level, chunk);
                case SURVEY_TOWER -> surveyTower(level, chunk);
            }
        }

        // Shared shell — ragged wall tops, two-wide doorway on the z=0 side, window slits at y=3
        private void walls(WorldGenLevel level, BoundingBox chunk, int wallHeight, int doorX) {
            // Corners reach wallHeight. Other edge blocks stop at 1 + (int)((wallHeight-1) * (0.3
            // + 0.7n)), so with wallHeight 5 and n = 0.5 the top is 1 + (int)2.6 = 3.
            int maxX = sizeX - 1;
            int maxZ = sizeZ - 1;
            for (int x = 0; x <= maxX; x++) {
                for (int z = 0; z <= maxZ; z++) {
                    boolean edge = x == 0 || z == 0 || x == maxX || z == maxZ;
                    if (!edge) continue;
                    boolean corner = (x == 0 || x == maxX) && (z == 0 || z == maxZ);
                    int top = corner ? wallHeight
                            : 1 + (int) ((wallHeight - 1) * (0.3 + 0.7 * noise(x, 7, z, 2)));
                    for (int y = 1; y <= top; y++) {
                        // Together with opening, this leaves x = doorX and doorX + 1 empty at y 1
                        // to 2 on the z = 0 side. For the workshop's doorX of 5 that is x 5 and 6.
                        boolean door = z == 0 && Math.abs(x - doorX) <= 0 && y <= 2;
                        boolean opening = (z == 0 && x == doorX + 1 && y <= 2);
                        // At y 3 a non-corner block is skipped where (x + z) % 3 == 1, for example
                        // x 1, z 0 or x 4, z 0.
                        boolean slit = !corner && y == 3 && (x + z) % 3 == 1;
                        if (door || opening || slit) continue;
                        put(level, chunk, x, y, z, corner ? FerrantBlocks.trim()
                                : FerrantBlocks.wornWall(noise(x, y, z, 3)));
                    }
                }
            }
        }

        // Noise-placed cobwebs in empty spots inside the walls
        private void cobwebs(WorldGenLevel level, BoundingBox chunk, int count, int topHeight) {
            // count is a number of attempts. The same i always lands on the same spot, and a web
            // is placed only where the block is air, so fewer webs than count can appear.
            for (int i = 0; i < count; i++) {
                int x = 1 + (int) (noise(i, 9, 0, 4) * (sizeX - 2));
                int z = 1 + (int) (noise(i, 9, 1, 4) * (sizeZ - 2));
                // With topHeight 4 the term is (int)(n * 2), so webs fall at y 2 or 3 when n is
                // below 1.
                int y = 2 + (int) (noise(i, 9, 2, 4) * (topHeight - 2));
                if (get(level, chunk, x, y, z).isAir()) put(level, chunk, x, y, z, Blocks.COBWEB.defaultBlockState());
            }
        }

        private void workshop(WorldGenLevel level, BoundingBox chunk) {
            // The shell is five high, with the door gap at x 5 and 6.
            walls(level, chunk, 5, 5);

            // Loft framework at y=6, partly decayed away
            for (int z = 2; z <= 6; z += 2) {
                for (int x = 1; x <= 11; x++) {
                    if (noise(x, 6, z, 5) < 0.55) {
                        put(level, chunk, x, 6, z, ModBlocks.STEEL_FRAME.get().defaultBlockState());
                    }
                }
            }

            // Row of machine hulls and casings, some missing
            for (int i = 0; i < 5; i++) {
                // Slot i goes at x = 2 + i along z 7 and is kept when its noise is below 0.8. The
                // switch maps i 0 to 3 to a block each, and i 4 falls to the default.
                if (noise(i, 1, 7, 6) < 0.8) {
                    put(level, chunk, 2 + i, 1, 7, switch (i) {
                        case 0 -> ModBlocks.BRONZE_HULL.get().defaultBlockState();
                        case 1 -> ModBlocks.LV_HULL.get().defaultBlockState();
                        case 2 -> ModBlocks.SOLID_STEEL_CASING.get().defaultBlockState();
                        case 3 -> ModBlocks.STEEL_FRAME.get().defaultBlockState();
                        default -> ModBlocks.BRONZE_BRICK_CASING.get().defaultBlockState();
                    });
                }
            }

            // The crafting table and anvil carry the same z 7 row on past the machines at x 8 and
            // 9.
            put(level, chunk, 8, 1, 7, Blocks.CRAFTING_TABLE.defaultBlockState());
            put(level, chunk, 9, 1, 7, Blocks.CHIPPED_ANVIL.defaultBlockState()
                    .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST));

            // Cold firebox alcove with an unlit campfire
            put(level, chunk, 10, 1, 1, ModBlocks.FIREBOX_CASING.get().defaultBlockState());
            // The alcove fills x 10 to 11 against the z 1 wall, with the campfire set unlit one
            // step into the room at z 2.
            put(level, chunk, 11, 1, 1, ModBlocks.FIREBOX_CASING.get().defaultBlockState());
            put(level, chunk, 10, 2, 1, ModBlocks.BRONZE_BRICK_CASING.get().defaultBlockState());
            put(level, chunk, 11, 2, 1, Blocks.COBWEB.defaultBlockState());
            put(level, chunk, 10, 3, 1, ModBlocks.BRONZE_BRICK_CASING.get().defaultBlockState());
            put(level, chunk, 10, 1, 2, Blocks.CAMPFIRE.defaultBlockState()
                    .setValue(BlockStateProperties.LIT, false));

            // Broken pipe run along the wall at y=4, with a short vertical pipe below it
            for (int x = 2; x <= 10; x++) {
                // Pipe segments along y 4 are kept only where noise is below 0.75, so the run has
                // gaps.
                if (noise(x, 4, 1, 7) < 0.75) put(level, chunk, x, 4, 1, FerrantBlocks.pipeBlock());
            }
            // This vertical stub sits at x 2, under the first slot of the y 4 run.
            for (int y = 2; y <= 3; y++) put(level, chunk, 2, y, 1, FerrantBlocks.pipe());

            // The chest uses loot table "ferrant_outpost", and each variant places one chest with
            // this table.
            chest(level, chunk, 1, 1, 6, Direction.EAST, loot("ferrant_outpost"));
            // note(0) makes note 0 the favoured pick for this layout.
            lectern(level, chunk, 6, 1, 4, Direction.NORTH, note(0));
            // Trim block beside the lectern
            put(level, chunk, 6, 1, 5, FerrantBlocks.trim());
            // Four attempts, with y limited to 2 or 3.
            cobwebs(level, chunk, 4, 4);
        }

        /**
         * Brick walls are built here in place of walls(): a single door at x 4, no slits, and
         * corners as ragged as the rest.
         */
        private void boilerHouse(WorldGenLevel level, BoundingBox chunk) {
            int maxX = sizeX - 1;
            int maxZ = sizeZ - 1;
            for (int x = 0; x <= maxX; x++) {
                for (int z = 0; z <= maxZ; z++) {
                    boolean edge = x == 0 || z == 0 || x == maxX || z == maxZ;
                    if (!edge) continue;
                    // Each top is 1 + (int)(5 * (0.35 + 0.65n)). n = 0 gives 2 and n = 0.5 gives 1
                    // + (int)3.375 = 4.
                    int top = 1 + (int) (5 * (0.35 + 0.65 * noise(x, 7, z, 2)));
                    for (int y = 1; y <= top; y++) {
                        if (z == 0 && x == 4 && y <= 2) continue; // the one door
                        // A roll below 0.12 gives rubble, 0.12 to 0.2 gives firebricks, and
                        // anything higher gives plain bricks.
                        double roll = noise(x, y, z, 3);
                        put(level, chunk, x, y, z, roll < 0.12 ? FerrantBlocks.rubble()
                                : roll < 0.2 ? ModBlocks.FIREBRICKS.get().defaultBlockState()
                                : Blocks.BRICKS.defaultBlockState());
                    }
                }
            }

            // The boiler: firebox base, bronze casing around a steel pipe core
            for (int x = 2; x <= 4; x++) {
                for (int z = 3; z <= 5; z++) {
                    // The boiler is a 3 by 3 block at x 2 to 4 and z 3 to 5. Only its center
                    // column holds the pipe core at y 2 to 3. The surrounding casing is kept at 70
                    // percent, and the y 4 cap at 40 percent.
                    boolean core = x == 3 && z == 4;
                    put(level, chunk, x, 1, z, ModBlocks.FIREBOX_CASING.get().defaultBlockState());
                    for (int y = 2; y <= 3; y++) {
                        if (core) put(level, chunk, x, y, z, ModBlocks.STEEL_PIPE_CASING.get().defaultBlockState());
                        else if (noise(x, y, z, 8) < 0.7) {
                            put(level, chunk, x, y, z, ModBlocks.BRONZE_BRICK_CASING.get().defaultBlockState());
                        }
                    }
                    if (noise(x, 4, z, 8) < 0.4) {
                        put(level, chunk, x, 4, z, ModBlocks.BRONZE_BRICK_CASING.get().defaultBlockState());
                    }
                }
            }

            // The chimney, with a ragged top of mixed bricks
            for (int x = 6; x <= 7; x++) {
                for (int z = 6; z <= 7; z++) {
                    // Chimney columns rise to y 9 through 12 for noise below 1, which fits under
                    // the sizeY of 14.
                    int top = 9 + (int) (4 * noise(x, 13, z, 9));
                    for (int y = 1; y <= top; y++) {
                        // Only the top two layers can switch to plain bricks, where their noise is
                        // 0.6 or more.
                        boolean stack = y >= top - 1 && noise(x, y, z, 10) >= 0.6;
                        put(level, chunk, x, y, z, stack ? Blocks.BRICKS.defaultBlockState()
                                : ModBlocks.FIREBRICKS.get().defaultBlockState());
                    }
                }
            }

            // Steam lines from the boiler toward the chimney
            for (int x = 3; x <= 6; x++) {
                // The y 5 line runs along z 4 from the boiler's core column at x 3 to x 6, the
                // chimney's near edge.
                if (noise(x, 5, 4, 11) < 0.8) put(level, chunk, x, 5, 4, FerrantBlocks.pipeBlock());
            }
            // The downward-facing run at x 3, y 4 crosses z 1 to 3 toward the front wall.
            for (int z = 1; z <= 3; z++) put(level, chunk, 3, 4, z, FerrantBlocks.pipe());

            chest(level, chunk, 7, 1, 1, Direction.WEST, loot("ferrant_outpost"));
            lectern(level, chunk, 6, 1, 3, Direction.WEST, note(1));
            // Cauldron in the corner
            put(level, chunk, 1, 1, 7, Blocks.CAULDRON.defaultBlockState());
            cobwebs(level, chunk, 3, 5);
        }

        private void surveyTower(WorldGenLevel level, BoundingBox chunk) {
            int maxX = sizeX - 1;
            int maxZ = sizeZ - 1;
            // For noise below 1, sway is 0, 1 or 2, so top is 9 to 11. That leaves the lectern at
            // top + 1 no higher than y 12, inside sizeY 13.
            int sway = (int) (3 * noise(0, 12, 0, 12)); // random extra height
            int top = 9 + sway;
            for (int x = 0; x <= maxX; x++) {
                for (int z = 0; z <= maxZ; z++) {
                    boolean edge = x == 0 || z == 0 || x == maxX || z == maxZ;
                    if (!edge) continue;
                    boolean corner = (x == 0 || x == maxX) && (z == 0 || z == maxZ);
                    // A ladder facing north hangs on the block to its south. For the ladder at x
                    // 3, z 5 that block is this z 6 column, which is therefore built to full
                    // height.
                    boolean ladderBack = x == 3 && z == maxZ; // column the ladder hangs on
                    // For top 9, crumbled columns end between y 6 and y 9.
                    int height = corner || ladderBack ? top : top - (int) (4 * noise(x, 13, z, 13)); // crumbled wall tops
                    for (int y = 1; y <= height; y++) {
                        // The door here is one block wide at x 3, the same x as the ladder shaft.
                        boolean door = z == 0 && x == 3 && y <= 2;
                        // Because && binds tighter than ||, this skips the doorway or a slit. A
                        // slit is a non-corner block outside the ladder column at y = 3, 7 or 11
                        // where x + z is odd.
                        if (door || (!corner && !ladderBack && y % 4 == 3) && (x + z) % 2 == 1) continue;
                        put(level, chunk, x, y, z, corner ? FerrantBlocks.trim()
                                : FerrantBlocks.wornWall(noise(x, y, z, 3)));
                    }
                }
            }

            // Slab floors at y=5 and at the top, with gaps
            for (int y : new int[]{5, top}) {
                // The slabs cover the interior x and z range 1 to 5, each kept when its noise is
                // below 0.8. Skipping x 3, z 5 keeps the ladder path open through both floors.
                for (int x = 1; x < maxX; x++) {
                    for (int z = 1; z < maxZ; z++) {
                        if (x == 3 && z == 5) continue; // ladder shaft
                        if (noise(x, y, z, 14) < 0.8) {
                            put(level, chunk, x, y, z, Blocks.STONE_BRICK_SLAB.defaultBlockState());
                        }
                    }
                }
            }

            // Ladder up to the top floor
            for (int y = 1; y <= top; y++) {
                // The ladder runs from y 1 up to the top floor level, through the gaps left in the
                // slabs at x 3, z 5.
                put(level, chunk, 3, y, 5, Blocks.LADDER.defaultBlockState()
                        .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
            }

            // The lectern is set one block above the top slab floor.
            lectern(level, chunk, 2, top + 1, 2, Direction.SOUTH, note(2));
            chest(level, chunk, 1, 1, 5, Direction.EAST, loot("ferrant_outpost"));
            // A barrel with a deep sample set on top of it
            put(level, chunk, 5, 1, 5, Blocks.BARREL.defaultBlockState()
                    .setValue(BlockStateProperties.FACING, Direction.UP));
            // The sample block sits on the barrel directly below it at y 1.
            put(level, chunk, 5, 2, 5, Ruins.DEEP_SAMPLE.get().defaultBlockState());
            // Lantern on the first floor
            put(level, chunk, 1, 6, 1, Blocks.LANTERN.defaultBlockState());
            // With topHeight top, webs range from y 2 up to top - 1.
            cobwebs(level, chunk, 3, top);
        }

        private FerrantNotes.Note note(int preferred) {
            // OUTPOST must hold at least one note, since with count 0 the modulo throws
            // ArithmeticException.
            int count = FerrantNotes.OUTPOST.size();
            // Noise below 0.6 keeps the layout's preferred note, wrapped by count, so preferred 2
            // with two notes gives index 0. Otherwise a second noise value is scaled to an index.
            // Both samples are taken at a fixed position, so the choice depends only on the
            // piece's noise.
            return FerrantNotes.OUTPOST.get(noise(0, 0, 0, 15) < 0.6
                    ? preferred % count : (int) (noise(0, 0, 0, 16) * count));
        }
    }
}
