/*
 * Builds one of seven overworld ruin layouts into a world-generation level, picking the layout
 * from the piece's theme. Every builder works in the piece's local coordinates and writes only
 * through the piece's own helpers (put, fill, clear, foundation, post, chest, lectern and the
 * like), passing the same bounding box along each time. Each builder follows the same order: lay
 * the ground or foundation and clear the volume above it, raise the shell, then place furnishings,
 * and add scattered decoration last. The decoration checks that a cell is air before filling it,
 * so it cannot overwrite the shell or the furniture. Every varied choice comes from ruin.noise,
 * called with a coordinate triple and a small salt number and compared against a threshold or
 * scaled into a range.
 */
package com.belvatix.ruins;

import com.belvatix.registry.ModBlocks;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RailBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * The seven overworld ruin themes: camps and working structures, each with
 * its furnishings, a loot container and a lectern note.
 */
final class OverworldRuins {
    /**
     * Entry point for drawing a piece. A theme outside the seven listed reaches the empty default
     * branch, and nothing is placed for it.
     */
    static void draw(FerrantRuin.Piece ruin, WorldGenLevel level, BoundingBox box) {
        switch (ruin.theme()) {
            case DESERT_DEPOT -> desertDepot(ruin, level, box);
            case JUNGLE_RELAY -> jungleRelay(ruin, level, box);
            case TIMBER_CAMP -> timberCamp(ruin, level, box);
            case PUMP_HOUSE -> pumpHouse(ruin, level, box);
            case MINING_CAMP -> miningCamp(ruin, level, box);
            case OBSERVATORY -> observatory(ruin, level, box);
            case COASTAL_WRECK -> coastalWreck(ruin, level, box);
            default -> {
            }
        }
    }

    private static BlockState state(Block block) {
        return block.defaultBlockState();
    }

    /**
     * Returns a log-like pillar turned to the given axis: Y makes an upright post, while X or Z
     * makes a beam lying along that axis.
     */
    private static BlockState log(Block block, Direction.Axis axis) {
        return block.defaultBlockState().setValue(RotatedPillarBlock.AXIS, axis);
    }

    /**
     * Forces the slab to its bottom half, so roof slabs sit low in their cell.
     */
    private static BlockState slab(Block block) {
        return block.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.BOTTOM);
    }

    private static BlockState rail(RailShape shape) {
        return Blocks.RAIL.defaultBlockState().setValue(RailBlock.SHAPE, shape);
    }

    /**
     * Tests whether (x, z) lies on the outline of the inclusive rectangle x0..x1 by z0..z1. For
     * 0..8 by 0..11, (0, 3) and (5, 11) return true, while (4, 4) and (9, 0) return false. The
     * piece argument does not take part in the test.
     */
    private static boolean edge(FerrantRuin.Piece ruin, int x, int z, int x0, int z0, int x1, int z1) {
        return ((x == x0 || x == x1) && z >= z0 && z <= z1) || ((z == z0 || z == z1) && x >= x0 && x <= x1);
    }

    /**
     * Scatters up to count cobwebs inside the inclusive box. Each web's three coordinates come
     * from noise keyed on the loop index with salt 90, using a separate second argument for each
     * axis.
     */
    private static void cobwebs(FerrantRuin.Piece ruin, WorldGenLevel level, BoundingBox box,
            int count, int x0, int y0, int z0, int x1, int y1, int z1) {
        for (int i = 0; i < count; i++) {
            // Scales a noise value by the span width and truncates it. For example, noise 0.5 with
            // x0 = 1 and x1 = 9 gives 1 + (int) (0.5 * 9) = 5.
            int x = x0 + (int) (ruin.noise(i, 90, 0, 40) * (x1 - x0 + 1));
            int y = y0 + (int) (ruin.noise(i, 90, 1, 40) * (y1 - y0 + 1));
            int z = z0 + (int) (ruin.noise(i, 90, 2, 40) * (z1 - z0 + 1));
            // A web goes only into air, so a draw that hits a wall or a chest is skipped. Fewer
            // than count webs can appear.
            if (ruin.get(level, box, x, y, z).isAir()) {
                ruin.put(level, box, x, y, z, state(Blocks.COBWEB));
            }
        }
    }

    /**
     * The lectern note is chosen by the theme's serialized name, so all pieces of one theme get
     * the same kind of camp note.
     */
    private static FerrantNotes.Note note(FerrantRuin.Piece ruin) {
        return FerrantNotes.camp(ruin.theme().serializedName());
    }

    /**
     * Loot comes from the theme's own table key, so every chest, barrel and chest cart within a
     * ruin shares one table.
     */
    private static ResourceKey<LootTable> loot(FerrantRuin.Piece ruin) {
        return FerrantPiece.loot(ruin.theme().lootTable());
    }

    /** Sandstone depot yard with a short rail line. */
    private static void desertDepot(FerrantRuin.Piece r, WorldGenLevel level, BoundingBox box) {
        // w and d are the largest local indexes and are inclusive; a piece 16 wide gives w = 15.
        // Every loop below uses <= against them.
        int w = r.sizeX - 1;
        int d = r.sizeZ - 1;
        // The theme's sink value sets the height used here for wall tops, the north-wall gap and
        // the drifted sand.
        int ground = r.theme().sink;
        // The foundation is laid and the volume above y = 0 cleared before any block is placed, so
        // terrain left inside the yard cannot survive into the ruin.
        r.foundation(level, box, 0, 0, w, d, state(Blocks.SANDSTONE));
        r.clear(level, box, 0, 0, w, d, 1, r.sizeY - 1);
        for (int x = 0; x <= w; x++) {
            for (int z = 0; z <= d; z++) {
                // Repaves the floor, turning roughly a fifth of the cells to loose sand.
                r.put(level, box, x, 0, z, r.noise(x, 0, z, 1) < 0.2 ? state(Blocks.SAND) : state(Blocks.SMOOTH_SANDSTONE));
            }
        }
        // Walls, full height at the corners, with a gap in the north wall.
        for (int x = 0; x <= w; x++) {
            for (int z = 0; z <= d; z++) {
                if (!edge(r, x, z, 0, 0, w, d)) {
                    continue;
                }
                boolean corner = (x == 0 || x == w) && (z == 0 || z == d);
                // Corners always rise to y = 7. Other wall cells rise to ground + 1 plus up to two
                // more blocks; a noise value of 0.5 gives ground + 1 + (int) 1.5 = ground + 2.
                int top = corner ? 7 : ground + 1 + (int) (r.noise(x, 7, z, 2) * 3);
                for (int y = 1; y <= top; y++) {
                    // Leaves the opening in the north wall (z = 0) at x 7..8, across the two
                    // courses ground and ground + 1.
                    if (z == 0 && x >= 7 && x <= 8 && y >= ground && y <= ground + 1) {
                        continue;
                    }
                    double n = r.noise(x, y, z, 3);
                    // Corners get cut sandstone capped with chiseled sandstone at y = 7. Other
                    // wall blocks are sand below noise 0.1, smooth sandstone from 0.1 up to 0.25,
                    // and plain sandstone above that.
                    r.put(level, box, x, y, z, corner ? state(y == 7 ? Blocks.CHISELED_SANDSTONE : Blocks.CUT_SANDSTONE)
                            : n < 0.1 ? state(Blocks.SAND) : n < 0.25 ? state(Blocks.SMOOTH_SANDSTONE) : state(Blocks.SANDSTONE));
                }
            }
        }
        // Two ruined wall stubs.
        for (int x : new int[] {5, 9}) {
            for (int y = 1; y <= 6; y++) {
                r.put(level, box, x, y, 5, state(Blocks.CUT_SANDSTONE));
            }
        }
        for (int x = 1; x < w; x++) {
            for (int z = 1; z < d; z++) {
                // About 40% of interior cells get a roof slab at y = 7, which leaves the roof open
                // in patches.
                if (r.noise(x, 7, z, 4) < 0.4) {
                    r.put(level, box, x, 7, z, slab(Blocks.SMOOTH_SANDSTONE_SLAB));
                }
            }
        }
        // A barrel stockpile.
        for (int x = 1; x <= 4; x++) {
            r.put(level, box, x, 1, d - 1, state(Blocks.BARREL));
            if (r.noise(x, 2, d, 5) < 0.5) {
                r.put(level, box, x, 2, d - 1, state(Blocks.BARREL));
            }
        }
        // The loot barrel sits one row further in, at z = d - 2, in front of the stockpile.
        r.barrel(level, box, 2, 1, d - 2, loot(r));
        // A firebox and hull beside the rail line.
        r.put(level, box, w - 2, 1, 1, state(ModBlocks.FIREBOX_CASING.get()));
        r.put(level, box, w - 2, 2, 1, state(ModBlocks.BRONZE_HULL.get()));
        // Lays an east-west track along z = 3, placing each rail only where noise is under 0.7,
        // which leaves about three in ten cells of the line missing.
        for (int x = 2; x <= w - 2; x++) {
            if (r.noise(x, 1, 3, 6) < 0.7) {
                r.put(level, box, x, 1, 3, rail(RailShape.EAST_WEST));
            }
        }
        r.chest(level, box, w - 1, 1, d - 2, Direction.WEST, loot(r));
        r.lectern(level, box, 11, 1, 7, Direction.SOUTH, note(r));
        // Sand drifted in below the gap in the north wall.
        for (int z = 1; z <= 2; z++) {
            for (int x = 6; x <= 9; x++) {
                r.fill(level, box, x, 1, z, x, ground - z, z, state(Blocks.SAND));
            }
        }
        // Drifted sand piles against the walls.
        for (int x = 1; x < w; x++) {
            for (int z = d - 4; z < d; z++) {
                // Columns x = 2 and x = w - 2 are kept free of drift, which keeps the loot barrel
                // at x = 2 uncovered.
                if (x == 2 || x == w - 2) {
                    continue;
                }
                // The factor z - (d - 5) runs from 1 to 4 across the last four rows, so the piles
                // grow toward the south wall. At z = d - 1 with noise 0.5, h = (int) (4 * 0.8 *
                // 0.5 * 1.6) = (int) 2.56 = 2.
                int h = (int) ((z - (d - 5)) * 0.8 * r.noise(x, 8, z, 7) * 1.6);
                for (int y = 1; y <= h; y++) {
                    // Sand only fills air, so barrels and the chest standing in these rows stay in
                    // place.
                    if (r.get(level, box, x, y, z).isAir()) {
                        r.put(level, box, x, y, z, state(Blocks.SAND));
                    }
                }
            }
        }
        // Webs are spread through the interior between y = 3 and y = 6, clear of the walls.
        cobwebs(r, level, box, 3, 1, 3, 1, w - 1, 6, d - 1);
    }

    /** Overgrown stone relay post beside a lattice mast. */
    private static void jungleRelay(FerrantRuin.Piece r, WorldGenLevel level, BoundingBox box) {
        // Uses the same outline-and-corner pattern as the desert depot, but with a fixed height
        // cap of 5 and stone-brick materials.
        int w = r.sizeX - 1;
        int d = r.sizeZ - 1;
        r.foundation(level, box, 0, 0, w, d, state(Blocks.MOSSY_COBBLESTONE));
        r.clear(level, box, 0, 0, w, d, 1, r.sizeY - 1);
        for (int x = 0; x <= w; x++) {
            for (int z = 0; z <= d; z++) {
                double n = r.noise(x, 0, z, 1);
                // Floor mix: moss below noise 0.3, mossy stone bricks from 0.3 up to 0.5, and
                // plain stone bricks otherwise.
                r.put(level, box, x, 0, z, n < 0.3 ? state(Blocks.MOSS_BLOCK)
                        : n < 0.5 ? state(Blocks.MOSSY_STONE_BRICKS) : state(Blocks.STONE_BRICKS));
            }
        }
        for (int x = 0; x <= w; x++) {
            for (int z = 0; z <= d; z++) {
                if (!edge(r, x, z, 0, 0, w, d)) {
                    continue;
                }
                boolean corner = (x == 0 || x == w) && (z == 0 || z == d);
                // Corners reach 5. Other wall cells reach 2 + (int) (noise * 4), so noise 0.8
                // gives 5, and the Math.min below keeps every column at 5 or lower.
                int top = corner ? 5 : 2 + (int) (r.noise(x, 7, z, 2) * 4);
                for (int y = 1; y <= Math.min(5, top); y++) {
                    if (z == 0 && x == 5 && y <= 2) {
                        continue; // doorway
                    }
                    // Knocks gaps into the third course wherever x + z is a multiple of 3, which
                    // leaves a broken row of openings along the walls.
                    if (!corner && y == 3 && (x + z) % 3 == 0) {
                        continue;
                    }
                    double n = r.noise(x, y, z, 3);
                    r.put(level, box, x, y, z, corner ? FerrantBlocks.trim()
                            : n < 0.35 ? state(Blocks.MOSSY_STONE_BRICKS)
                            : n < 0.45 ? state(Blocks.CRACKED_STONE_BRICKS) : state(Blocks.STONE_BRICKS));
                }
            }
        }
        for (int x = 1; x < w; x++) {
            for (int z = 1; z < d; z++) {
                // The roof at y = 6 keeps slabs where noise is under 0.55, so a little over half
                // the interior is covered.
                if (r.noise(x, 6, z, 4) < 0.55) {
                    r.put(level, box, x, 6, z, slab(Blocks.STONE_BRICK_SLAB));
                }
            }
        }
        // The relay mast: a steel lattice mast, partly stripped, with a rod on the tall ones.
        int mast = 12 + (int) (r.noise(0, 20, 0, 5) * 7);
        for (int y = 1; y <= mast; y++) {
            for (int[] leg : new int[][] {{4, 4}, {6, 4}, {4, 6}, {6, 6}}) {
                // Below y = 6 all four legs are always placed. Higher up, each leg block is kept
                // only where noise is under 0.9, which strips roughly one block in ten.
                if (y < 6 || r.noise(leg[0], y, leg[1], 6) < 0.9) {
                    r.put(level, box, leg[0], y, leg[1], state(ModBlocks.STEEL_FRAME.get()));
                }
            }
            // A collar rib every fourth course above the base.
            if (y % 4 == 2 && y > 6) {
                // Since y starts at 1 and must also exceed 6, ribs land at y = 10, 14 and 18. They
                // join the legs along the z = 4 and z = 6 faces only.
                for (int i = 4; i <= 6; i++) {
                    r.put(level, box, i, y, 4, state(ModBlocks.STEEL_FRAME.get()));
                    r.put(level, box, i, y, 6, state(ModBlocks.STEEL_FRAME.get()));
                }
            }
        }
        // Only masts at 17 or taller get the waxed, weathered rod, placed one block above the top
        // course on the mast's centre line (5, 5).
        if (mast >= 17) {
            r.put(level, box, 5, mast + 1, 5, state(Blocks.LIGHTNING_ROD.waxed().weathered()));
        }
        // A broken run of hulls, frames and pipe along the back.
        for (int x = 2; x <= 8; x++) {
            if (r.noise(x, 1, 9, 7) < 0.75) {
                // Between x = 2 and x = 8, the multiples of 3 (x = 3 and x = 6) get a hull and the
                // rest get steel frame. Each block is kept only where noise is under 0.75.
                r.put(level, box, x, 1, 9, x % 3 == 0 ? state(ModBlocks.LV_HULL.get()) : state(ModBlocks.STEEL_FRAME.get()));
            }
            if (r.noise(x, 2, 9, 8) < 0.6) {
                r.put(level, box, x, 2, 9, FerrantBlocks.pipe());
            }
        }
        r.chest(level, box, 1, 1, 7, Direction.EAST, loot(r));
        r.lectern(level, box, 8, 1, 3, Direction.NORTH, note(r));
        // Overgrowth: persistent jungle leaves on top of blocks and vines on the walls.
        BlockState leaves = state(Blocks.JUNGLE_LEAVES).setValue(LeavesBlock.PERSISTENT, true);
        for (int x = 0; x <= w; x++) {
            for (int z = 0; z <= d; z++) {
                for (int y = 4; y <= 7; y++) {
                    // A leaf block needs air in its own cell and a solid block under it, which
                    // keeps the growth resting on wall tops, roof slabs and mast rungs. Roughly
                    // 18% of the eligible cells get one.
                    if (r.noise(x, y, z, 9) < 0.18 && r.get(level, box, x, y, z).isAir()
                            && !r.get(level, box, x, y - 1, z).isAir()) {
                        r.put(level, box, x, y, z, leaves);
                    }
                }
            }
        }
        for (int y = 2; y <= 4; y++) {
            for (int i = 1; i < w; i++) {
                // Here i runs along z. A vine is hung in column x = 1 (or w - 1) only when that
                // cell is air and the outer wall beside it is solid, with its WEST or EAST face
                // set toward that wall. The two sides use different salts (0 and 1) so they vary
                // independently.
                if (r.noise(i, y, 0, 10) < 0.3 && r.get(level, box, 1, y, i).isAir()
                        && !r.get(level, box, 0, y, i).isAir()) {
                    r.put(level, box, 1, y, i, state(Blocks.VINE).setValue(VineBlock.WEST, true));
                }
                if (r.noise(i, y, 1, 10) < 0.3 && r.get(level, box, w - 1, y, i).isAir()
                        && !r.get(level, box, w, y, i).isAir()) {
                    r.put(level, box, w - 1, y, i, state(Blocks.VINE).setValue(VineBlock.EAST, true));
                }
            }
        }
    }

    /** Logging camp: an ice cellar under a spruce shed. */
    private static void timberCamp(FerrantRuin.Piece r, WorldGenLevel level, BoundingBox box) {
        // The camp is set down by sink: the surface lies at g, and the ice cellar fills the space
        // beneath it.
        int w = r.sizeX - 1;
        int d = r.sizeZ - 1;
        int g = r.theme().sink;
        // The foundation is laid one level below g, and clearing starts at g, which leaves the
        // cellar volume under g to the room call below.
        r.foundationAt(level, box, 0, 0, w, d, g - 1, state(Blocks.DIRT));
        r.clear(level, box, 0, 0, w, d, g, r.sizeY - 1);
        // The ice cellar the ground hides.
        r.room(level, box, 1, 0, 4, 6, g, 9, state(Blocks.PACKED_ICE));
        // The cellar floor (x 2..5, z 5..8) is paved with blue ice.
        r.fill(level, box, 2, 0, 5, 5, 0, 8, state(Blocks.BLUE_ICE));
        // The ladder at (2, z = 5) faces south, so it rests against the cellar's north wall at z =
        // 4. It climbs to g - 1, just under the trapdoor.
        for (int y = 1; y <= g - 1; y++) {
            r.put(level, box, 2, y, 5, state(Blocks.LADDER).setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH));
        }
        r.chest(level, box, 5, 1, 8, Direction.WEST, loot(r));
        r.put(level, box, 5, 1, 5, state(Blocks.BARREL));
        r.put(level, box, 4, 1, 8, state(Blocks.PACKED_ICE));
        // The shed over it.
        for (int x = 0; x <= 8; x++) {
            for (int z = 0; z <= d; z++) {
                if (x == 2 && z == 5) {
                    // An open spruce trapdoor closes the floor cell directly above the ladder,
                    // giving the way down.
                    r.put(level, box, x, g, z, state(Blocks.SPRUCE_TRAPDOOR).setValue(TrapDoorBlock.OPEN, true)
                            .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH));
                } else {
                    // About one floor cell in ten shows dirt instead of planks.
                    r.put(level, box, x, g, z, r.noise(x, g, z, 1) < 0.1 ? state(Blocks.DIRT) : state(Blocks.SPRUCE_PLANKS));
                }
            }
        }
        for (int x = 0; x <= 8; x++) {
            for (int z = 0; z <= d; z++) {
                if (!edge(r, x, z, 0, 0, 8, d)) {
                    continue;
                }
                boolean corner = (x == 0 || x == 8) && (z == 0 || z == d);
                // Corners reach g + 4. Other cells reach g + 1 + (int) (4 * (0.4 + 0.6 * noise));
                // noise 0 gives g + 2, noise 0.5 gives g + 3, and the cap keeps every column at g
                // + 4 or lower.
                int top = corner ? g + 4 : g + 1 + (int) (4.0 * (0.4 + 0.6 * r.noise(x, 9, z, 2)));
                for (int y = g + 1; y <= Math.min(g + 4, top); y++) {
                    // Leaves a doorway at x = 4 in the south-facing front (z = 0) for the first
                    // two courses above the floor.
                    if (z == 0 && x == 4 && y <= g + 2) {
                        continue;
                    }
                    if (!corner && y == g + 3 && (x + z) % 4 == 1) {
                        continue;
                    }
                    // Log axes follow the wall: corners stand upright, the x = 0 and x = 8 walls
                    // lie along Z, and the front and back lie along X.
                    r.put(level, box, x, y, z, log(Blocks.SPRUCE_LOG,
                            corner ? Direction.Axis.Y : (x == 0 || x == 8 ? Direction.Axis.Z : Direction.Axis.X)));
                }
            }
        }
        for (int x = 1; x <= 7; x++) {
            for (int z = 1; z < d; z++) {
                // Roof at g + 5: planks below noise 0.45, snow blocks from 0.45 up to 0.55, and
                // open sky for the rest.
                double n = r.noise(x, g + 5, z, 4);
                if (n < 0.45) {
                    r.put(level, box, x, g + 5, z, state(Blocks.SPRUCE_PLANKS));
                } else if (n < 0.55) {
                    r.put(level, box, x, g + 5, z, state(Blocks.SNOW_BLOCK));
                }
            }
        }
        r.lectern(level, box, 7, g + 1, 8, Direction.WEST, note(r));
        // The bed is placed through the piece's own bed helper, facing south, in the shed's
        // northwest corner.
        r.bed(level, box, 1, g + 1, 1, Direction.SOUTH, state(Blocks.BED.pick(DyeColor.BROWN)));
        // An unlit campfire and a log pile.
        r.put(level, box, 10, g, 3, state(Blocks.CAMPFIRE).setValue(BlockStateProperties.LIT, false));
        for (int x = 10; x <= 12; x++) {
            for (int y = g; y <= g + 1; y++) {
                for (int z = 8; z <= 9; z++) {
                    // The bottom layer of the log pile is always complete. On the upper layer, a
                    // log is kept only where noise is under 0.6.
                    if (y > g && r.noise(x, y, z, 5) >= 0.6) {
                        continue;
                    }
                    r.put(level, box, x, y, z, log(Blocks.SPRUCE_LOG, Direction.Axis.X));
                }
            }
        }
        r.put(level, box, 10, g, 6, slab(Blocks.SPRUCE_SLAB));
        r.put(level, box, 11, g, 6, slab(Blocks.SPRUCE_SLAB));
        r.put(level, box, 12, g, 6, state(Blocks.SPRUCE_FENCE));
        // Webs are kept to the shed interior, at the three courses above its floor.
        cobwebs(r, level, box, 3, 1, g + 1, 1, 7, g + 3, d - 1);
    }

    /** Pump house on mangrove stilts, with a pipe down its well. */
    private static void pumpHouse(FerrantRuin.Piece r, WorldGenLevel level, BoundingBox box) {
        int w = r.sizeX - 1;
        int d = r.sizeZ - 1;
        // The deck is fixed at y = 4 rather than taken from the theme's sink.
        int deck = 4;
        // Only the volume above the deck is cleared, so whatever lies under the stilts is left as
        // found.
        r.clear(level, box, 0, 0, w, d, deck + 1, r.sizeY - 1);
        // Mangrove-log stilts under the deck.
        for (int[] stilt : new int[][] {{0, 0}, {w, 0}, {0, d}, {w, d}, {5, 0}, {0, 5}, {w, 5}, {5, d}}) {
            r.post(level, box, stilt[0], deck - 1, stilt[1], log(Blocks.MANGROVE_LOG, Direction.Axis.Y), 20);
        }
        for (int x = 0; x <= w; x++) {
            for (int z = 0; z <= d; z++) {
                // Cell (5, 5) is left open as the well mouth, and the pipe post below drops
                // through it.
                if (x == 5 && z == 5) {
                    continue; // the well
                }
                // Roughly one deck plank in ten is missing.
                if (r.noise(x, deck, z, 1) < 0.9) {
                    r.put(level, box, x, deck, z, state(Blocks.DARK_OAK_PLANKS));
                }
            }
        }
        for (int x = 0; x <= w; x++) {
            for (int z = 0; z <= d; z++) {
                if (!edge(r, x, z, 0, 0, w, d)) {
                    continue;
                }
                boolean corner = (x == 0 || x == w) && (z == 0 || z == d);
                // Corners reach deck + 4. Other cells reach deck + 1 + (int) (4 * (0.3 + 0.7 *
                // noise)), so noise 0 gives deck + 2; the min keeps every column at deck + 4 or
                // lower.
                int top = corner ? deck + 4 : deck + 1 + (int) (4.0 * (0.3 + 0.7 * r.noise(x, 9, z, 2)));
                for (int y = deck + 1; y <= Math.min(deck + 4, top); y++) {
                    if (z == 0 && x == 5 && y <= deck + 2) {
                        continue;
                    }
                    if (!corner && y == deck + 3 && (x + z) % 3 == 1) {
                        continue;
                    }
                    // Mangrove corners. Elsewhere the first course above the deck is mud bricks,
                    // with dark oak planks on the courses above.
                    r.put(level, box, x, y, z, corner ? log(Blocks.MANGROVE_LOG, Direction.Axis.Y)
                            : y == deck + 1 ? state(Blocks.MUD_BRICKS) : state(Blocks.DARK_OAK_PLANKS));
                }
            }
        }
        for (int x = 1; x < w; x++) {
            for (int z = 1; z < d; z++) {
                // Roof at deck + 5: slabs below noise 0.45, moss from 0.45 up to 0.55, and open
                // sky for the rest.
                double n = r.noise(x, deck + 5, z, 4);
                if (n < 0.45) {
                    r.put(level, box, x, deck + 5, z, slab(Blocks.DARK_OAK_SLAB));
                } else if (n < 0.55) {
                    r.put(level, box, x, deck + 5, z, state(Blocks.MOSS_BLOCK));
                }
            }
        }
        // The well: casing rising, pipe dropping down its bore.
        r.put(level, box, 5, deck + 1, 6, state(ModBlocks.STEEL_PIPE_CASING.get()));
        r.put(level, box, 5, deck + 2, 6, state(ModBlocks.STEEL_PIPE_CASING.get()));
        r.put(level, box, 5, deck + 3, 5, FerrantBlocks.pipeBlock());
        r.post(level, box, 5, deck, 5, FerrantBlocks.pipeBlock(), 8);
        // The engine corner: firebox and casing, with pipe overhead.
        r.put(level, box, 8, deck + 1, 8, state(ModBlocks.FIREBOX_CASING.get()));
        r.put(level, box, 8, deck + 2, 8, state(ModBlocks.BRONZE_BRICK_CASING.get()));
        // A pipe run at deck + 3 along z = 7 links the well side to the engine corner, with a 20%
        // chance per cell of a gap.
        for (int x = 6; x <= 8; x++) {
            if (r.noise(x, deck + 3, 7, 5) < 0.8) {
                r.put(level, box, x, deck + 3, 7, FerrantBlocks.pipeBlock());
            }
        }
        r.put(level, box, 2, deck + 1, 2, state(Blocks.CAULDRON));
        r.chest(level, box, 1, deck + 1, 8, Direction.EAST, loot(r));
        r.lectern(level, box, 8, deck + 1, 2, Direction.NORTH, note(r));
        // Webs go in between deck + 2 and deck + 4, above the furniture.
        cobwebs(r, level, box, 3, 1, deck + 2, 1, w - 1, deck + 4, d - 1);
    }

    /** Mining camp: a shelter, a rail line, and a shaft down to a gallery with an ore cart. */
    private static void miningCamp(FerrantRuin.Piece r, WorldGenLevel level, BoundingBox box) {
        // As in the timber camp, g comes from the theme's sink and marks the camp's surface, with
        // the mine works dug below it.
        int w = r.sizeX - 1;
        int d = r.sizeZ - 1;
        int g = r.theme().sink;
        r.foundationAt(level, box, 0, 0, w, d, g - 1, state(Blocks.TERRACOTTA));
        r.clear(level, box, 0, 0, w, d, g, r.sizeY - 1);
        for (int x = 0; x <= w; x++) {
            for (int z = 0; z <= d; z++) {
                // The surface layer at g - 1 is a mix of about 40% red sand and coarse dirt.
                r.put(level, box, x, g - 1, z, r.noise(x, g, z, 1) < 0.4 ? state(Blocks.RED_SAND) : state(Blocks.COARSE_DIRT));
            }
        }
        BlockState[] bands = {state(Blocks.DYED_TERRACOTTA.pick(DyeColor.ORANGE)), state(Blocks.TERRACOTTA),
                state(Blocks.DYED_TERRACOTTA.pick(DyeColor.WHITE)), state(Blocks.DYED_TERRACOTTA.pick(DyeColor.RED))};
        // The shelter's plank floor overwrites that surface across x 0..7, z 0..6.
        for (int x = 0; x <= 7; x++) {
            for (int z = 0; z <= 6; z++) {
                r.put(level, box, x, g - 1, z, state(Blocks.SPRUCE_PLANKS));
            }
        }
        // Shelter walls in banded terracotta, with log corners.
        for (int x = 0; x <= 7; x++) {
            for (int z = 0; z <= 6; z++) {
                if (!edge(r, x, z, 0, 0, 7, 6)) {
                    continue;
                }
                boolean corner = (x == 0 || x == 7) && (z == 0 || z == 6);
                // Corners reach g + 3. Other cells reach g + (int) (4 * (0.4 + 0.6 * noise)), so
                // noise 0 gives g + 1, and the min caps every column at g + 3.
                int top = corner ? g + 3 : g + (int) (4.0 * (0.4 + 0.6 * r.noise(x, 9, z, 2)));
                for (int y = g; y <= Math.min(g + 3, top); y++) {
                    // Leaves a doorway in the east wall at (7, 3) for the two lowest courses.
                    if (x == 7 && z == 3 && y <= g + 1) {
                        continue;
                    }
                    r.put(level, box, x, y, z, corner ? log(Blocks.DARK_OAK_LOG, Direction.Axis.Y)
                            : bands[(y - g) % bands.length]);
                }
            }
        }
        for (int x = 1; x <= 6; x++) {
            for (int z = 1; z <= 5; z++) {
                if (r.noise(x, g + 4, z, 4) < 0.45) {
                    r.put(level, box, x, g + 4, z, slab(Blocks.DARK_OAK_SLAB));
                }
            }
        }
        r.chest(level, box, 1, g, 5, Direction.EAST, loot(r));
        r.lectern(level, box, 5, g, 1, Direction.NORTH, note(r));
        r.put(level, box, 1, g, 1, state(Blocks.CRAFTING_TABLE));
        // A surface rail line with a chest cart.
        for (int z = 0; z <= 8; z++) {
            // Rails along x = 10 are skipped where noise is 0.85 or higher.
            if (r.noise(10, g, z, 6) >= 0.85) {
                continue;
            }
            r.put(level, box, 10, g, z, rail(RailShape.NORTH_SOUTH));
        }
        // A chest cart is placed on its own north-south rail at z = 2 with the ruin's loot, even
        // if that cell was skipped above.
        r.chestCart(level, box, 10, g, 2, rail(RailShape.NORTH_SOUTH), loot(r));
        // A derrick over the shaft head.
        for (int y = g; y <= g + 3; y++) {
            r.put(level, box, 9, y, 9, log(Blocks.DARK_OAK_LOG, Direction.Axis.Y));
            r.put(level, box, 11, y, 9, log(Blocks.DARK_OAK_LOG, Direction.Axis.Y));
        }
        for (int x = 9; x <= 11; x++) {
            r.put(level, box, x, g + 4, 9, log(Blocks.DARK_OAK_LOG, Direction.Axis.X));
        }
        r.put(level, box, 10, g + 3, 9, state(Blocks.IRON_CHAIN));
        // The shaft under the derrick, with a ladder down to the gallery.
        for (int y = 1; y <= g - 1; y++) {
            r.put(level, box, 10, y, 10, state(Blocks.CAVE_AIR));
            // Plank backing for the ladder.
            r.put(level, box, 10, y, 11, state(Blocks.DARK_OAK_PLANKS));
            // Facing north, the ladder rests against the plank backing at z = 11.
            r.put(level, box, 10, y, 10, state(Blocks.LADDER).setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
        }
        r.put(level, box, 10, g - 1, 10, state(Blocks.LADDER).setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
        // A shallow gallery off the foot of the ladder, propped with logs and fences.
        for (int x = 1; x <= 9; x++) {
            for (int z = 10; z <= 11; z++) {
                r.put(level, box, x, 0, z, r.noise(x, 0, z, 7) < 0.5 ? state(Blocks.GRAVEL) : state(Blocks.TERRACOTTA));
                for (int y = 1; y <= 2; y++) {
                    if (x != 10) {
                        r.put(level, box, x, y, z, state(Blocks.CAVE_AIR));
                    }
                }
                // A ceiling log lying along Z is set at every x that is a multiple of 3 (3, 6 and
                // 9), lining up with the fences below.
                r.put(level, box, x, 3, z, x % 3 == 0 ? log(Blocks.DARK_OAK_LOG, Direction.Axis.Z) : state(Blocks.TERRACOTTA));
            }
        }
        // Fence props at x = 3, 6 and 9 stand along the back row z = 11, under the ceiling logs.
        for (int x = 3; x <= 9; x += 3) {
            for (int y = 1; y <= 2; y++) {
                r.put(level, box, x, y, 11, state(Blocks.DARK_OAK_FENCE));
            }
        }
        // An east-west track runs along z = 10 at the ladder's foot, with about 15% of the rails
        // skipped.
        for (int x = 1; x <= 9; x++) {
            if (r.noise(x, 1, 10, 8) >= 0.85) {
                continue;
            }
            r.put(level, box, x, 1, 10, rail(RailShape.EAST_WEST));
        }
        // A second chest cart stands on its own rail at x = 2 near the gallery's west end, using
        // the same loot table.
        r.chestCart(level, box, 2, 1, 10, rail(RailShape.EAST_WEST), loot(r));
        r.put(level, box, 1, 1, 11, state(Blocks.LANTERN));
    }

    /** Round stone observatory with an upper floor and a broken glass dome. */
    private static void observatory(FerrantRuin.Piece r, WorldGenLevel level, BoundingBox box) {
        int w = r.sizeX - 1;
        int d = r.sizeZ - 1;
        // The circle's centre is half the largest index; a piece 11 wide gives w = 10 and cx =
        // 5.0, matching the fixed x = 5 doorway, ladder and column.
        double cx = w / 2.0;
        double cz = d / 2.0;
        for (int x = 0; x <= w; x++) {
            for (int z = 0; z <= d; z++) {
                double ring = Math.hypot(x - cx, z - cz);
                // Only cells within 5.4 of the centre are built, which gives a round footprint;
                // corner cells further out are skipped entirely.
                if (ring > 5.4) {
                    continue;
                }
                // Every disc cell first gets a rubble post from y = -1 with count 14. The column
                // is then cleared to the top before the floor goes down.
                r.post(level, box, x, -1, z, FerrantBlocks.rubble(), 14);
                r.fill(level, box, x, 1, z, x, r.sizeY - 1, z, state(Blocks.AIR));
                r.put(level, box, x, 0, z, FerrantBlocks.wornFloor(r.noise(x, 0, z, 1)));
                // The outer ring is wall with a trim course; inside, a slab upper floor.
                if (ring >= 4.3) {
                    // Cells at least 4.3 from the centre form a band about one block thick, and
                    // that band is the wall.
                    for (int y = 1; y <= 9; y++) {
                        if (z == 0 && Math.abs(x - 5) <= 0) {
                            if (y <= 2) {
                                continue; // doorway
                            }
                        }
                        // Wall height is 6 + (int) (noise * 4), so noise 0.9 lets a column climb
                        // to y = 9 before the loop breaks.
                        if (y > 6 + (int) (r.noise(x, 10, z, 2) * 4)) {
                            break;
                        }
                        // The fifth course is always trim, level with the upper floor. The other
                        // courses are about 20% cracked stone bricks and otherwise polished
                        // andesite.
                        r.put(level, box, x, y, z, y == 5 ? FerrantBlocks.trim()
                                : r.noise(x, y, z, 3) < 0.2 ? state(Blocks.CRACKED_STONE_BRICKS) : state(Blocks.POLISHED_ANDESITE));
                    }
                } else if (r.noise(x, 5, z, 4) < 0.8 && !(x == 5 && z == 8)) {
                    r.put(level, box, x, 5, z, slab(Blocks.STONE_BRICK_SLAB));
                }
            }
        }
        // Access ladder up through the gap in the upper floor.
        for (int y = 1; y <= 5; y++) {
            // Backing for the ladder.
            r.put(level, box, 5, y, 9, state(Blocks.POLISHED_ANDESITE));
            // The ladder sits at z = 8 facing north, so it rests on the andesite backing at z = 9.
            // It runs up through the floor opening to y = 5.
            r.put(level, box, 5, y, 8, state(Blocks.LADDER).setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
        }
        // The broken glass dome.
        for (int x = 0; x <= w; x++) {
            for (int z = 0; z <= d; z++) {
                for (int y = 10; y <= 14; y++) {
                    // The shell radius shrinks with height. At y = 10 it is sqrt(25 - 1.2) ≈ 4.88,
                    // at y = 12 it is sqrt(14.2) ≈ 3.77, and at y = 14 the clamp to 0 gives 0.
                    double shell = Math.sqrt(Math.max(0, 25 - (y - 9) * (y - 9) * 1.2));
                    double ring = Math.hypot(x - cx, z - cz);
                    // Glass is placed where the horizontal distance from the centre is within 0.7
                    // of that radius, and only 55% of those cells keep it, which breaks the dome.
                    // About 30% of the kept panes are tinted.
                    if (Math.abs(ring - shell) < 0.7 && r.noise(x, y, z, 5) < 0.55) {
                        r.put(level, box, x, y, z, r.noise(x, y, z, 6) < 0.3 ? state(Blocks.TINTED_GLASS) : state(Blocks.GLASS));
                    }
                }
            }
        }
        // The telescope column in the middle of the upper floor.
        r.put(level, box, 5, 6, 5, FerrantBlocks.trim());
        r.put(level, box, 5, 7, 5, FerrantBlocks.pipeBlock());
        r.put(level, box, 5, 8, 5, state(Blocks.TINTED_GLASS));
        r.put(level, box, 5, 9, 5, FerrantBlocks.pipe());
        r.lectern(level, box, 3, 6, 5, Direction.EAST, note(r));
        r.chest(level, box, 8, 1, 5, Direction.WEST, loot(r));
        // A deep sample on a barrel, and a cartography table.
        r.put(level, box, 2, 1, 4, state(Blocks.BARREL));
        // The sample block stands on top of the barrel at y = 2.
        r.put(level, box, 2, 2, 4, Ruins.DEEP_SAMPLE.get().defaultBlockState());
        r.put(level, box, 2, 1, 6, state(Blocks.CARTOGRAPHY_TABLE));
        cobwebs(r, level, box, 3, 2, 1, 2, 8, 4, 8);
    }

    /** A plank walkway with a cabin, beside a listing, half-flooded steel hull. */
    private static void coastalWreck(FerrantRuin.Piece r, WorldGenLevel level, BoundingBox box) {
        int w = r.sizeX - 1;
        int d = r.sizeZ - 1;
        // The walkway and cabin stand at a fixed deck height of 7. Clearing starts just above it,
        // so the hull dug in below keeps its surroundings.
        int deck = 7;
        r.clear(level, box, 0, 0, w, d, deck + 1, r.sizeY - 1);
        // A plank walkway on log posts.
        for (int z = 0; z <= d; z++) {
            for (int x = 1; x <= 3; x++) {
                // Roughly 15% of the walkway planks are missing.
                if (r.noise(x, deck, z, 1) < 0.85) {
                    r.put(level, box, x, deck, z, state(Blocks.SPRUCE_PLANKS));
                }
            }
            // At every fourth row along z, spruce posts go in under both edges of the walkway (x =
            // 1 and x = 3).
            if (z % 4 == 0) {
                for (int x : new int[] {1, 3}) {
                    r.post(level, box, x, deck - 1, z, log(Blocks.SPRUCE_LOG, Direction.Axis.Y), 16);
                }
            }
        }
        // The cabin at the end of the walkway.
        for (int x = 0; x <= 4; x++) {
            for (int z = 9; z <= d; z++) {
                r.put(level, box, x, deck, z, state(Blocks.SPRUCE_PLANKS));
                // The cabin floor is solid across x 0..4 from z = 9 to the far edge. Walls rise
                // only on the outline of that rectangle.
                if (!edge(r, x, z, 0, 9, 4, d)) {
                    continue;
                }
                for (int y = deck + 1; y <= deck + 3; y++) {
                    // Leaves a doorway at x = 2 in the cabin's walkway-side wall (z = 9).
                    if (z == 9 && x == 2 && y <= deck + 2) {
                        continue;
                    }
                    // About 40% of the top course is left out, giving the cabin a ragged eave.
                    if (y == deck + 3 && r.noise(x, y, z, 2) < 0.4) {
                        continue;
                    }
                    r.put(level, box, x, y, z, (x == 0 || x == 4) && (z == 9 || z == d)
                            ? log(Blocks.SPRUCE_LOG, Direction.Axis.Y) : state(Blocks.SPRUCE_PLANKS));
                }
            }
        }
        for (int x = 0; x <= 4; x++) {
            for (int z = 9; z <= d; z++) {
                if (r.noise(x, deck + 4, z, 3) < 0.5) {
                    r.put(level, box, x, deck + 4, z, slab(Blocks.SPRUCE_SLAB));
                }
            }
        }
        // Posts under the cabin corners.
        post(r, level, box, 0, 9, deck);
        post(r, level, box, 4, 9, deck);
        post(r, level, box, 0, d, deck);
        post(r, level, box, 4, d, deck);
        r.chest(level, box, 3, deck + 1, d - 1, Direction.WEST, loot(r));
        r.lectern(level, box, 1, deck + 1, 11, Direction.EAST, note(r));
        // The steel hull, listing toward the east, with water at the bottom.
        for (int x = 6; x <= 13; x++) {
            for (int z = 2; z <= 11; z++) {
                boolean side = x == 6 || x == 13 || z == 2 || z == 11;
                // Columns at x 10..13 sit one block lower than x 6..9, which gives the listing.
                // The floor is at y = 2 on the high side and y = 1 on the low side.
                int list = x <= 9 ? 0 : 1;
                r.put(level, box, x, 2 - list, z, state(ModBlocks.SOLID_STEEL_CASING.get())); // listing floor
                // The west side (x = 6) rises to deck - 1 = 6. The other sides reach 5 on the high
                // half and 3 on the low half. Interior cells have no wall at all.
                int top = side ? (x == 6 ? deck - 1 : deck - 2 - list * 2) : 2 - list;
                for (int y = 3 - list; y <= deck - 1; y++) {
                    if (!side || y > top) {
                        // Interior cells are filled with water up to deck - 4 = 3. That is one
                        // layer (y = 3) on the high half and two layers (y = 2..3) on the low
                        // half, so the water pools to the east.
                        if (!side && y <= deck - 4) {
                            r.put(level, box, x, y, z, state(Blocks.WATER));
                        }
                        continue;
                    }
                    // About 15% of the wall blocks are missing.
                    if (r.noise(x, y, z, 4) < 0.85) {
                        r.put(level, box, x, y, z, state(ModBlocks.SOLID_STEEL_CASING.get()));
                    }
                }
            }
        }
        // Barrels in the hold, and a loot barrel.
        for (int x = 8; x <= 11; x++) {
            for (int z = 4; z <= 9; z += 5) {
                // Each barrel stands one block above the floor of its half: y = 3 where the floor
                // is at 2, and y = 2 where it has dropped to 1.
                r.put(level, box, x, x <= 9 ? 3 : 2, z, state(Blocks.BARREL));
            }
        }
        r.barrel(level, box, 7, 3, 5, loot(r));
        // Clear the upper hold and a breach in the hull's west side, leaving any water in place.
        for (int x = 4; x <= 12; x++) {
            for (int z = 3; z <= 10; z++) {
                for (int y = deck - 3; y <= deck - 1; y++) {
                    // The hold clear covers x 7..12 at y 4..6. The breach covers x 4..6, only at z
                    // 5..6, and cuts through the west wall and onto the walkway side.
                    boolean hold = x >= 7;
                    boolean breach = x <= 6 && z >= 5 && z <= 6;
                    if ((hold || breach) && !r.get(level, box, x, y, z).liquid()) {
                        r.put(level, box, x, y, z, state(Blocks.AIR));
                    }
                }
            }
        }
        // At y = 3, the breach's x = 6 cells become water, so the hull's water reaches into the
        // gap, while x = 4..5 are cleared to air. Cells that are already liquid are left alone.
        for (int x = 4; x <= 6; x++) {
            for (int z = 5; z <= 6; z++) {
                if (!r.get(level, box, x, deck - 4, z).liquid()) {
                    r.put(level, box, x, deck - 4, z, x == 6 ? state(Blocks.WATER) : state(Blocks.AIR));
                }
            }
        }
        // A pipe casing and pipe stub at the hull's corner.
        r.put(level, box, 7, deck - 1, 3, state(ModBlocks.STEEL_PIPE_CASING.get()));
        r.put(level, box, 7, deck, 3, FerrantBlocks.pipe());
    }

    /**
     * Sends a spruce post with count 16 starting one block below the given deck, at column (x, z),
     * matching the walkway posts.
     */
    private static void post(FerrantRuin.Piece ruin, WorldGenLevel level, BoundingBox box, int x, int z, int deck) {
        ruin.post(level, box, x, deck - 1, z, log(Blocks.SPRUCE_LOG, Direction.Axis.Y), 16);
    }

    /**
     * The private constructor keeps the class from being instantiated; it is used only through the
     * static draw method.
     */
    private OverworldRuins() {
    }
}
