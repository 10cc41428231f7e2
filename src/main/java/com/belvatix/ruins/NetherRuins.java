package com.belvatix.ruins;

import com.belvatix.energy.VoltageTier;
import com.belvatix.registry.MachineMultiblocks;
import com.belvatix.registry.ModBlocks;

import java.util.function.IntBinaryOperator;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** Builds the nether pieces of the Ferrant complex. */
final class NetherRuins {
    /**
     * Dispatches on the piece kind; any kind without a case here draws nothing.
     */
    static void draw(FerrantComplex.Piece p, WorldGenLevel level, BoundingBox c) {
        switch (p.kind()) {
            case FOUNDRY_HALL -> hall(p, level, c);
            case GATEHOUSE -> gatehouse(p, level, c);
            case SLAG_YARD -> slagYard(p, level, c);
            case CASTING_ROOM -> castingRoom(p, level, c);
            case FOUNDRY_VAULT -> vault(p, level, c);
            default -> {}
        }
    }

    private static net.minecraft.world.level.block.state.BlockState state(net.minecraft.world.level.block.Block block) { return block.defaultBlockState(); }

    /**
     * The bands of n have widths 0.12 cracked, 0.08 plain blackstone and 0.02 gilded, and the rest
     * is polished bricks.
     */
    private static BlockState bricks(double n) {
        return n < 0.12 ? state(Blocks.CRACKED_POLISHED_BLACKSTONE_BRICKS)
                : n < 0.20 ? state(Blocks.BLACKSTONE)
                : n < 0.22 ? state(Blocks.GILDED_BLACKSTONE)
                : state(Blocks.POLISHED_BLACKSTONE_BRICKS);
    }

    /**
     * Stands the basalt vertically, so wall pillars read as upright columns.
     */
    private static BlockState basalt() {
        return state(Blocks.POLISHED_BASALT).setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
    }

    /** True on the piece's perimeter ring. */
    private static boolean edge(FerrantComplex.Piece p, int x, int z) {
        return x == 0 || z == 0 || x == p.sizeX - 1 || z == p.sizeZ - 1;
    }

    /** Platform: magma seams over black stone, on a basalt foundation. */
    private static void ground(FerrantComplex.Piece p, WorldGenLevel level, BoundingBox c) {
        // w and d are the last local indices, so loops run to them inclusive.
        int w = p.sizeX - 1, d = p.sizeZ - 1;
        p.foundation(level, c, 0, 0, w, d, state(Blocks.BASALT));
        // Clearing starts at y 1 and leaves layer 0 for the floor written below.
        p.clear(level, c, 0, 0, w, d, 1, p.sizeY - 1);
        for (int x = 0; x <= w; x++)
            for (int z = 0; z <= d; z++) {
                double n = p.noise(x, 0, z, 1);
                p.put(level, c, x, 0, z, n < 0.06 ? state(Blocks.MAGMA_BLOCK)
                        : n < 0.25 ? state(Blocks.BLACKSTONE)
                        : state(Blocks.POLISHED_BLACKSTONE));
            }
    }

    /**
     * Ruined perimeter walls: basalt pillars every fourth block at full height, brick between them
     * at a noisy height. Where {@code open} returns a positive value the lowest three blocks stay open.
     */
    private static void walls(FerrantComplex.Piece p, WorldGenLevel level, BoundingBox c, int height,
            IntBinaryOperator open) {
        int w = p.sizeX - 1, d = p.sizeZ - 1;
        for (int x = 0; x <= w; x++)
            for (int z = 0; z <= d; z++) {
                if (!edge(p, x, z)) continue;
                // Pillars fall on multiples of four along each wall. The far corner (w, d) is a
                // pillar only when w or d is a multiple of four.
                boolean pillar = x % 4 == 0 && (z == 0 || z == d) || z % 4 == 0 && (x == 0 || x == w);
                // Brick height is at least 2; for example height 11 and noise 0.5 give 2 + (int)
                // 4.5 = 6.
                int top = pillar ? height : 2 + (int) ((height - 2) * p.noise(x, 20, z, 2));
                for (int y = 1; y <= top; y++)
                    if (open.applyAsInt(x, z) <= 0 || y > 3)
                        p.put(level, c, x, y, z, pillar ? basalt() : bricks(p.noise(x, y, z, 3)));
            }
    }

    // ----------------------------- Foundry Hall --------------------------------------------
    // Steel gantry, a heat-proof HV bay with coils, a magma pool with lava, and ruined HV
    // machines along the side walls.

    private static void hall(FerrantComplex.Piece p, WorldGenLevel level, BoundingBox c) {
        int w = p.sizeX - 1, d = p.sizeZ - 1;
        ground(p, level, c);

        // Walls up to 11 high, with doorways in the far wall and in both side walls.
        walls(p, level, c, 11, (x, z) -> z == d && x >= 7 && x <= 9 || (x == 0 || x == w) && z >= 7 && z <= 9 ? 1 : 0);

        // Gantry: steel frames along the full length, at height.
        for (int x = 1; x < w; x++)
            for (int z = 2; z < d; z += 4)
                if (p.noise(x, 12, z, 4) < 0.45) p.put(level, c, x, 12, z, state(ModBlocks.STEEL_FRAME.get()));

        // One palette supplies the coil, machine, hull and cable blocks, so the whole hall stays
        // HV.
        TierPalette.Palette hv = TierPalette.of(VoltageTier.HV);

        // Central bay (x 5..11, z 4..10): heat-proof shell around HV coils.
        for (int x = 5; x <= 11; x++)
            for (int z = 4; z <= 10; z++) {
                // The shell is the outer ring of the 7 by 7 bay and the coil ring sits just inside
                // it. This leaves a 3 by 3 core at x 7..9, z 6..8 for the magma pool.
                boolean shell = x == 5 || x == 11 || z == 4 || z == 10;
                boolean coil = (x == 6 || x == 10 || z == 5 || z == 9) && !shell;
                for (int y = 1; y <= 7; y++) {
                    // The x 5 and x 11 sides always rise to y 7; the rest of the shell stops at a
                    // noisy height of 3 to 7.
                    if (!(y <= 3 + (int) (5 * p.noise(x, 21, z, 5)) || x == 5 || x == 11)) continue;
                    if (x >= 9 && z == 10 && y >= 2) continue; // gate mouth
                    if (shell) {
                        p.put(level, c, x, y, z, p.noise(x, y, z, 6) < 0.25
                                ? state(ModBlocks.FIREBRICKS.get()) : state(ModBlocks.HEAT_PROOF_CASING.get()));
                    } else if (coil && y <= 4) {
                        p.put(level, c, x, y, z, hv.coil());
                    }
                }
            }

        // HV machines and hulls along the side walls, some topped with cable.
        for (int[] at : new int[][]{{1, 3}, {1, 4}, {1, 5}, {1, 11}, {1, 12}, {1, 13}, {w - 1, 3}, {w - 1, 4}, {w - 1, 5}}) {
            // A gap also skips the cable, so cable never sits on an empty cell.
            if (p.noise(at[0], 1, at[1], 30) < 0.20) continue; // ruin: a gap
            // z 4 and z 13 give remainder 1 and get machines; the other spots get hulls.
            p.put(level, c, at[0], 1, at[1], (at[1] % 3 == 1) ? hv.machine() : hv.hull());
            if (p.noise(at[0], 2, at[1], 31) < 0.6) p.put(level, c, at[0], 2, at[1], hv.cable());
        }

        // Magma pool with a lava source at its centre.
        p.fill(level, c, 7, 1, 6, 9, 1, 8, state(Blocks.MAGMA_BLOCK));
        // This is the centre of the 3 by 3 magma fill.
        p.put(level, c, 8, 1, 7, state(Blocks.LAVA));

        // Broken pipe runs on either side of the bay.
        for (int x = 1; x <= 4; x++)
            if (p.noise(x, 3, 7, 7) < 0.8) p.put(level, c, x, 3, 7, FerrantBlocks.pipeBlock());
        // This starts just past the bay's east shell at x 11 and stops short of the east wall.
        for (int x = 12; x < w; x++)
            if (p.noise(x, 3, 7, 8) < 0.8) p.put(level, c, x, 3, 7, FerrantBlocks.pipeBlock());

        // Ladder set into the floor, with a brick column beside it.
        p.put(level, c, 11, 0, 11, state(Blocks.LADDER).setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST));
        p.put(level, c, 12, 0, 11, state(Blocks.POLISHED_BLACKSTONE_BRICKS)); // door pad
        for (int y = 1; y <= 3; y++) p.put(level, c, 12, y, 11, state(Blocks.POLISHED_BLACKSTONE_BRICKS)); // jamb

        // Loot chest and lectern note.
        p.chest(level, c, 2, 1, 14, Direction.EAST, FerrantPiece.loot(RuinRoom.FOUNDRY_HALL.loot));
        p.lectern(level, c, 14, 1, 2, Direction.SOUTH, FerrantNotes.nether("foundry_master"));

        // Worktable + lanterns.
        p.put(level, c, 2, 1, 2, state(Blocks.CHIPPED_ANVIL).setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST));
        // Lanterns go on the inner corners, one block in from the perimeter walls.
        for (int[] corner : new int[][]{{1, 1}, {w - 1, 1}, {1, d - 1}, {w - 1, d - 1}})
            p.put(level, c, corner[0], 1, corner[1], state(Blocks.SOUL_LANTERN));
    }

    // ----------------------------- Gatehouse ----------------------------------------------
    // Twin hollow towers joined by a ruined arch hung with chains.

    private static void gatehouse(FerrantComplex.Piece p, WorldGenLevel level, BoundingBox c) {
        int w = p.sizeX - 1, d = p.sizeZ - 1;
        ground(p, level, c);

        // Towers: three columns at each end, hollow inside, with a basalt outer face.
        for (int x = 0; x <= w; x++)
            for (int z = 0; z <= d; z++) {
                // Each tower is three columns deep: the outer basalt face, a one-wide hollow shaft
                // and an inner brick column.
                boolean tower = x <= 2 || x >= w - 2;
                // Tower tops range upward from 7. Passage columns get 0 and so carry no wall.
                int top = tower ? 7 + (int) (3 * p.noise(x, 20, z, 2)) : 0;
                for (int y = 1; y <= top; y++) {
                    // The shaft runs the tower's length except the end rows and stays open up to y
                    // 6.
                    boolean hollow = (x == 1 || x == w - 1) && z >= 1 && z <= d - 1 && y <= 6;
                    p.put(level, c, x, y, z, hollow ? state(Blocks.CAVE_AIR)
                            : (x == 0 || x == w) ? basalt() : bricks(p.noise(x, y, z, 3)));
                }
                // Arch over the passage between towers: a crumbling lintel, then ruin.
                if (!tower && (z == 2 || z == 4)) {
                    // The bottom course is a top-half slab, so the arch's underside is flush at y
                    // 6.5. Each block is kept only where the noise is below 0.80.
                    for (int y = 6; y <= 8; y++)
                        if (p.noise(x, y, z, 4) < 0.80)
                            p.put(level, c, x, y, z, y == 6
                                    ? state(Blocks.POLISHED_BLACKSTONE_BRICK_SLAB).setValue(BlockStateProperties.SLAB_TYPE, net.minecraft.world.level.block.state.properties.SlabType.TOP)
                                    : bricks(p.noise(x, y, z, 5)));
                }
            }

        // Chains hanging under the arch; soul lanterns inside the towers.
        for (int y = 3; y <= 5; y++) {
            // The chain x positions are fixed. They fall inside the passage only when w - 2 is
            // above 5.
            p.put(level, c, 3, y, 3, state(Blocks.IRON_CHAIN));
            p.put(level, c, 5, y, 3, state(Blocks.IRON_CHAIN));
        }
        // At y 1 this sits inside the hollow shaft of the west tower.
        p.put(level, c, 1, 1, 3, state(Blocks.SOUL_LANTERN));
        p.put(level, c, w - 1, 1, 3, state(Blocks.SOUL_LANTERN));
    }

    // ----------------------------- Slag Yard ----------------------------------------------
    // Low walls, slag heaps of basalt and magma, a broken rail, a lava cauldron and a
    // magma cube spawner.

    private static void slagYard(FerrantComplex.Piece p, WorldGenLevel level, BoundingBox c) {
        int w = p.sizeX - 1, d = p.sizeZ - 1;
        ground(p, level, c);

        // Low walls with an opening in each side wall.
        walls(p, level, c, 3, (x, z) -> (x == 0 || x == w) && z >= 5 && z <= 7 ? 1 : 0);

        // Slag heaps: noise-swelled domes of magma, basalt and blackstone.
        int[][] mounds = {{3, 3, 3}, {9, 4, 4}, {5, 9, 3}};
        for (int[] m : mounds)
            for (int x = m[0] - m[2]; x <= m[0] + m[2]; x++)
                for (int z = m[1] - m[2]; z <= m[1] + m[2]; z++) {
                    // Clipping to the interior keeps heaps off the perimeter walls.
                    if (x < 1 || z < 1 || x >= w || z >= d) continue;
                    double r = Math.hypot(x - m[0], z - m[1]);
                    // At the centre of the radius 4 heap this gives round(5 × 0.8..1.2) = 4 to 6.
                    // Corners of the square, past radius + 1, give h ≤ 0 and stay empty, which
                    // rounds the heap.
                    int h = (int) Math.round((m[2] + 1 - r) * (0.8 + 0.4 * p.noise(x, 30, z, 6)));
                    for (int y = 1; y <= h; y++) {
                        double n = p.noise(x, y, z, 7);
                        p.put(level, c, x, y, z, n < 0.15 ? state(Blocks.MAGMA_BLOCK)
                                : n < 0.5 ? state(Blocks.BASALT) : state(Blocks.BLACKSTONE));
                    }
                }

        // A run of track along z, broken by erosion.
        for (int z = 8; z <= 11; z++)
            if (p.noise(10, 1, z, 8) < 0.7) p.put(level, c, 10, 1, z, state(Blocks.RAIL));

        // A lava cauldron beside the magma cube spawner.
        p.put(level, c, 9, 1, 10, state(Blocks.LAVA_CAULDRON));
        p.spawner(level, c, 11, 1, 11, EntityTypes.MAGMA_CUBE);
    }

    // ----------------------------- Casting Room -------------------------------------------
    // Burning boxes and crucibles along the far wall, anvils, a cauldron and a broken roof.

    private static void castingRoom(FerrantComplex.Piece p, WorldGenLevel level, BoundingBox c) {
        int w = p.sizeX - 1, d = p.sizeZ - 1;
        ground(p, level, c);
        // The side-wall openings at z 4..6 are three blocks high in walls up to 6 high.
        walls(p, level, c, 6, (x, z) -> (x == 0 || x == w) && z >= 4 && z <= 6 ? 1 : 0);

        // Broken brick roof.
        for (int x = 1; x < w; x++)
            for (int z = 1; z < d; z++) {
                // The roof sits at y 7, one above the tallest wall, and about half of the cells
                // are kept.
                if (p.noise(x, 7, z, 4) < 0.5) p.put(level, c, x, 7, z, bricks(p.noise(x, 7, z, 5)));
            }

        // A row of burning boxes and crucibles along the far wall.
        for (int x = 2; x <= 8; x += 3) {
            // Burning boxes go at x 2, 5 and 8, one block in from the far wall.
            p.put(level, c, x, 1, d - 1, state(MachineMultiblocks.BURNING_BOX.get()));
            if (p.noise(x, 2, d, 6) < 0.8) p.put(level, c, x, 2, d - 1, state(MachineMultiblocks.CRUCIBLE.get()));
        }

        // Anvil, cauldron and forging anvil along the near wall.
        p.put(level, c, 4, 1, 2, state(Blocks.CHIPPED_ANVIL).setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST));
        p.put(level, c, 6, 1, 2, state(Blocks.CAULDRON));
        p.put(level, c, 8, 1, 2, state(MachineMultiblocks.FORGING_ANVIL.get()));

        p.chest(level, c, 1, 1, d - 1, Direction.EAST, FerrantPiece.loot(RuinRoom.CASTING_ROOM.loot));
        p.lectern(level, c, w - 1, 1, 1, Direction.WEST, FerrantNotes.nether("casting_floor"));
    }

    // ----------------------------- Foundry Vault ------------------------------------------
    // Sealed chamber with two loot chests, a lectern, a blaze spawner and a ladder.

    private static void vault(FerrantComplex.Piece p, WorldGenLevel level, BoundingBox c) {
        int w = p.sizeX - 1, d = p.sizeZ - 1, h = p.sizeY - 1;
        // The room spans the whole piece, so its shell is the piece boundary.
        p.room(level, c, 0, 0, 0, w, h, d, state(Blocks.POLISHED_BLACKSTONE_BRICKS));

        // Checkered gilded floor; a ladder up the full height.
        for (int x = 1; x < w; x++)
            for (int z = 1; z < d; z++)
                p.put(level, c, x, 0, z, (x + z) % 2 == 0 ? state(Blocks.GILDED_BLACKSTONE) : state(Blocks.POLISHED_BLACKSTONE));
        // Running to y h replaces the ceiling block above the ladder, opening an exit through the
        // roof.
        for (int y = 1; y <= h; y++)
            p.put(level, c, 7, y, 7, state(Blocks.LADDER).setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST));
        // A west-facing ladder hangs on the block to its east, so this backs the ladder from the
        // east up to just under the ceiling.
        p.fill(level, c, 8, 1, 7, 8, h - 1, 7, state(Blocks.POLISHED_BLACKSTONE_BRICKS)); // backing for the ladder

        p.chest(level, c, 1, 1, 1, Direction.SOUTH, FerrantPiece.loot(RuinRoom.FOUNDRY_VAULT.loot));
        p.chest(level, c, 1, 1, d - 1, Direction.NORTH, FerrantPiece.loot(RuinRoom.FOUNDRY_VAULT.loot));
        p.lectern(level, c, 4, 1, 1, Direction.SOUTH, FerrantNotes.nether("foundry_vault"));
        p.spawner(level, c, 4, 1, 5, EntityTypes.BLAZE);

        // The lantern hangs from the ceiling at y h.
        p.put(level, c, 1, h - 1, 4, state(Blocks.SOUL_LANTERN).setValue(BlockStateProperties.HANGING, true));
    }

    private NetherRuins() {}
}
