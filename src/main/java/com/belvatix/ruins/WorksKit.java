package com.belvatix.ruins;

import java.util.List;
import java.util.function.BiPredicate;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Shared building helpers for the Works sites: pads, worn walls, roofs, tanks, machine rows,
 * masts, heaps and debris.
 *
 * <p>Doors are named by the caller as columns that should stay open; {@link #walls} leaves the
 * lowest two blocks of those columns as cave air.</p>
 */
final class WorksKit {

    private WorksKit() {}

    static final BlockState AIR = Blocks.AIR.defaultBlockState();
    static final BlockState CAVE_AIR = Blocks.CAVE_AIR.defaultBlockState();

    static BlockState s(Block block) {
        return block.defaultBlockState();
    }

    /** A pillar block standing along Y. */
    static BlockState pillar(Block block) {
        return block.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
    }

    static BlockState ladder(Direction facing) {
        return Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, facing);
    }

    /**
     * The materials a site is built from: taken from the planet's palette for off-world kinds,
     * otherwise chosen by the area of the kind's era.
     *
     * <p>{@link #worn} is the broken-in form used for part of the wall.</p>
     */
    record Stock(BlockState ground, BlockState rock, BlockState wall, BlockState worn, BlockState floor,
                 BlockState trim, BlockState glass, BlockState light, BlockState accent) {

        /** The area's wall block — most of the wall as it was built, some of it worn. */
        BlockState wall(double roll) {
            // Rolls below 0.22 give the worn block, and anything else gives the built wall.
            return roll < 0.22 ? worn : wall;
        }
    }

    static Stock stock(RuinKind kind) {
        // Off-world kinds ignore their era. Casing serves as both wall and floor, and rock as both
        // rock and worn wall.
        if (kind.world != null) {
            PlanetRuins.Palette p = PlanetRuins.palette(kind.world);
            return new Stock(p.regolith(), p.rock(), p.casing(), p.rock(), p.casing(), p.trim(),
                p.glass(), p.light(), p.accent());
        }
        Stock stock;
        switch (kind.era.area) {
            case NETHER -> stock = new Stock(
                s(Blocks.BLACKSTONE),
                s(Blocks.BASALT),
                s(Blocks.POLISHED_BLACKSTONE_BRICKS),
                s(Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS),
                s(Blocks.POLISHED_BLACKSTONE),
                pillar(Blocks.POLISHED_BASALT),
                s(Blocks.TINTED_GLASS),
                s(Blocks.SOUL_LANTERN),
                s(Blocks.MAGMA_BLOCK)
            );
            case END -> stock = new Stock(
                s(Blocks.END_STONE),
                s(Blocks.END_STONE),
                s(Blocks.END_STONE_BRICKS),
                s(Blocks.PURPUR_BLOCK),
                s(Blocks.PURPUR_BLOCK),
                pillar(Blocks.PURPUR_PILLAR),
                s(Blocks.STAINED_GLASS.pick(DyeColor.PURPLE)),
                s(Blocks.END_ROD),
                s(Blocks.OBSIDIAN)
            );
            default -> stock = new Stock(
                s(Blocks.COARSE_DIRT),
                FerrantBlocks.rubble(),
                FerrantBlocks.wall(),
                s(Blocks.CRACKED_STONE_BRICKS),
                FerrantBlocks.floor(),
                FerrantBlocks.trim(),
                s(Blocks.GLASS),
                s(Blocks.LANTERN),
                s(Blocks.BRICKS)
            );
        }
        return stock;
    }

    /** The loot table of the piece's kind. */
    static ResourceKey<LootTable> loot(FerrantWorks.Piece piece) {
        return FerrantPiece.loot(piece.kind().lootTable());
    }

    /** Two lecterns holding the first two notes of the site, placed where the caller says. */
    static void notes(FerrantWorks.Piece piece, WorldGenLevel level, BoundingBox chunk, int x0, int y0,
                      int z0, Direction facing0, int x1, int y1, int z1, Direction facing1) {
        List<FerrantNotes.Note> notes = SiteNotes.of(piece.kind());
        // The site's notes must hold at least two entries.
        piece.lectern(level, chunk, x0, y0, z0, facing0, notes.get(0));
        piece.lectern(level, chunk, x1, y1, z1, facing1, notes.get(1));
    }

    /** Section floor: rock foundation under, ground on top with patches of rock, air above. */
    static void pad(FerrantWorks.Piece piece, WorldGenLevel level, BoundingBox chunk, Stock stock) {
        // w and d are the last x and z indices, and every loop below includes them.
        int w = piece.sizeX - 1;
        int d = piece.sizeZ - 1;
        int sink = piece.kind().sink;
        // The foundation runs up to sink - 1, the ground layer sits at sink, and from sink + 1 up
        // is cleared, so the three layers never overlap.
        piece.foundationAt(level, chunk, 0, 0, w, d, sink - 1, stock.rock());
        for (int x = 0; x <= w; x++) {
            for (int z = 0; z <= d; z++) {
                // Noise below 0.15 puts a patch of bare rock into the ground layer.
                piece.put(level, chunk, x, sink, z, piece.noise(x, sink, z, 900) < 0.15 ? stock.rock() : stock.ground());
            }
        }
        piece.fill(level, chunk, 0, sink + 1, 0, w, piece.sizeY - 1, d, AIR);
    }

    /**
     * Worn walls around the rectangle's edge: each column stands between {@code cap} and the full
     * height by noise (at least one block), while corners and every fourth column stand full as
     * trim. Columns named by {@code opening} are left open for their lowest two blocks.
     */
    static void walls(FerrantWorks.Piece piece, WorldGenLevel level, BoundingBox chunk,
                      int x0, int z0, int x1, int z1, int y, int height, Stock stock,
                      double cap, int seed, BiPredicate<Integer, Integer> opening) {
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                // Only the rectangle's edge is built; inner columns are left as they are.
                boolean wall = x == x0 || x == x1 || z == z0 || z == z1;
                if (!wall) {
                    continue;
                }
                boolean corner = (x == x0 || x == x1) && (z == z0 || z == z1);
                // Buttresses are counted from x0 and z0, not from the far corner. With x0 = 0 and
                // x1 = 10, the columns at 0, 4, 8 and 10 stand full.
                boolean buttress = (corner
                    || (x - x0) % 4 == 0 && (z == z0 || z == z1)
                    || (z - z0) % 4 == 0 && (x == x0 || x == x1));
                int top = buttress ? height
                    : Math.max(1, (int) Math.round(height * (cap + (1 - cap) * piece.noise(x, 50, z, seed))));
                for (int ly = 1; ly <= top; ly++) {
                    // The opening wins over buttress trim. A column shorter than two blocks is
                    // opened only as high as it stands.
                    if (opening.test(x, z) && ly <= 2) {
                        piece.put(level, chunk, x, y + ly, z, CAVE_AIR);
                    } else {
                        piece.put(level, chunk, x, y + ly, z,
                            buttress ? stock.trim() : stock.wall(piece.noise(x, y + ly, z, seed + 1)));
                    }
                }
            }
        }
    }

    /** A single column to keep open through a wall. */
    static BiPredicate<Integer, Integer> door(int dx, int dz) {
        return (x, z) -> x == dx && z == dz;
    }

    /** Flat worn roof layer at {@code y}, keeping roughly the {@code keep} fraction. */
    static void roof(FerrantWorks.Piece piece, WorldGenLevel level, BoundingBox chunk,
                     int x0, int z0, int x1, int z1, int y, BlockState state, double keep, int seed) {
        piece.fillWorn(level, chunk, x0, y, z0, x1, y, z1, state, keep, seed);
    }

    /** A round tank — air inside, a band course every four layers, worn walls above a whole floor. */
    static void tank(FerrantWorks.Piece piece, WorldGenLevel level, BoundingBox chunk, int cx, int cz,
                     double r, int y0, int h, BlockState shell, BlockState band, double keep, int seed) {
        // The scan covers the bounding square. Columns up to r + 0.3 from the centre are kept,
        // which rounds the outline slightly outward.
        int ri = (int) Math.ceil(r);
        for (int x = cx - ri; x <= cx + ri; x++) {
            for (int z = cz - ri; z <= cz + ri; z++) {
                double d = Math.hypot(x - cx, z - cz);
                if (d > r + 0.3) {
                    continue;
                }
                for (int y = y0; y < y0 + h; y++) {
                    // Blocks farther than r - 0.9 from the centre form a ring less than a block
                    // thick. The bottom and top layers are always shell.
                    boolean wall = d > r - 0.9 || y == y0 || y == y0 + h - 1;
                    if (!wall) {
                        piece.put(level, chunk, x, y, z, CAVE_AIR);
                    } else if (y == y0 || piece.noise(x, y, z, seed) < keep) {
                        // Band courses fall on layers y0 + 2, y0 + 6, y0 + 10, and so on.
                        piece.put(level, chunk, x, y, z, (y - y0) % 4 == 2 ? band : shell);
                    }
                }
            }
        }
    }

    /** A row of units along X: hull blocks with every third a machine, some topped by cable. */
    static void machines(FerrantWorks.Piece piece, WorldGenLevel level, BoundingBox chunk,
                         int x0, int x1, int y, int z, TierPalette.Palette palette, int seed) {
        for (int x = x0; x <= x1; x++) {
            double n = piece.noise(x, y, z, seed);
            // Noise below 0.2 leaves a gap in the row, and then no cable is placed either.
            if (n < 0.2) {
                continue;
            }
            // Offsets 2, 5, 8 and so on from x0 are machines. Skipped gaps do not shift this
            // count.
            piece.put(level, chunk, x, y, z, (x - x0) % 3 == 2 ? palette.machine() : palette.hull());
            // The cable roll uses its own seed, so it does not depend on the roll that made the
            // gap.
            if (piece.noise(x, y + 1, z, seed + 1) < 0.55) {
                piece.put(level, chunk, x, y + 1, z, palette.cable());
            }
        }
    }

    /** The same row along Z. */
    static void machinesZ(FerrantWorks.Piece piece, WorldGenLevel level, BoundingBox chunk,
                          int x, int y, int z0, int z1, TierPalette.Palette palette, int seed) {
        for (int z = z0; z <= z1; z++) {
            double n = piece.noise(x, y, z, seed);
            if (n < 0.2) {
                continue;
            }
            piece.put(level, chunk, x, y, z, (z - z0) % 3 == 2 ? palette.machine() : palette.hull());
            if (piece.noise(x, y + 1, z, seed + 1) < 0.55) {
                piece.put(level, chunk, x, y + 1, z, palette.cable());
            }
        }
    }

    /**
     * A short mast or a stump of one.
     *
     * @param y0    foot Y
     * @param h     intact height
     * @param frame member column up the shaft; the broken column is the same member, shorter
     * @param top   member at the head when the mast is intact, or {@code null} for none
     */
    static void mast(FerrantWorks.Piece piece, WorldGenLevel level, BoundingBox chunk, int x, int z,
                     int y0, int h, BlockState frame, BlockState top, int seed) {
        // A stump keeps two thirds of the height by integer division, so h = 7 stands 4.
        int stands = piece.noise(x, 0, z, seed) < 0.30 ? h * 2 / 3 : h;
        for (int y = y0; y < y0 + stands; y++) {
            piece.put(level, chunk, x, y, z, frame);
        }
        if (stands == h && top != null) {
            // The head sits at y0 + h, just above the last shaft block at y0 + h - 1.
            piece.put(level, chunk, x, y0 + h, z, top);
        }
    }

    /** A rough mound around ({@code cx}, {@code cz}), highest at the centre, mixed with {@code other}. */
    static void heap(FerrantWorks.Piece piece, WorldGenLevel level, BoundingBox chunk, int cx, int cz,
                     int r, int y, BlockState state, BlockState other, int seed) {
        for (int x = cx - r; x <= cx + r; x++) {
            for (int z = cz - r; z <= cz + r; z++) {
                double d = Math.hypot(x - cx, z - cz);
                // The height falls with distance from the centre. With r = 3 at the centre, 3.5 *
                // (0.6 to 1.2) rounds to 2 to 4. Where d exceeds about r + 0.5 the height is zero
                // or less, so the square's corners stay empty.
                int h = (int) Math.round((r + 0.5 - d) * (0.6 + 0.6 * piece.noise(x, 0, z, seed)));
                for (int ly = 1; ly <= h; ly++) {
                    piece.put(level, chunk, x, y + ly, z, piece.noise(x, ly, z, seed + 1) < 0.3 ? other : state);
                }
            }
        }
    }

    /** Scatter of detail on the floor — only into air where something stands under it. */
    static void debris(FerrantWorks.Piece piece, WorldGenLevel level, BoundingBox chunk,
                       BlockState state, int count, int y, int seed) {
        for (int i = 0; i < count; i++) {
            // Positions are piece-relative. With noise 0.5 on a piece 12 wide, x = 6.
            int x = (int) (piece.noise(i, 0, 0, seed) * piece.sizeX);
            int z = (int) (piece.noise(i, 0, 1, seed) * piece.sizeZ);
            // Debris goes only into air resting on a solid block, so it never replaces a block or
            // floats. A second hit on the same spot finds it filled and is skipped.
            if (piece.get(level, chunk, x, y + 1, z).isAir() && !piece.get(level, chunk, x, y, z).isAir()) {
                piece.put(level, chunk, x, y + 1, z, state);
            }
        }
    }

    /**
     * A hollow box: the inside is cleared to cave air, the floor is kept whole and the other faces
     * keep roughly the {@code keep} fraction.
     */
    static void shell(FerrantWorks.Piece piece, WorldGenLevel level, BoundingBox chunk,
                      int x0, int y0, int z0, int x1, int y1, int z1,
                      BlockState wall, double keep, int seed) {
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                for (int z = z0; z <= z1; z++) {
                    // Any block on one of the six faces is shell. The top face y1 is thinned by
                    // keep like the walls, and only the floor y0 is kept whole.
                    boolean shell = x == x0 || x == x1 || y == y0 || y == y1 || z == z0 || z == z1;
                    if (!shell) {
                        piece.put(level, chunk, x, y, z, CAVE_AIR);
                    } else if (y == y0 || piece.noise(x, y, z, seed) < keep) {
                        piece.put(level, chunk, x, y, z, wall);
                    }
                }
            }
        }
    }
}
