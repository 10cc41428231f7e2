package com.belvatix.client.guide;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The vertical column queries behind the in-game map's cave view. Each takes a
 * {@link BlockGetter} and returns Y values or flags only.
 */
public final class MapColumns {

    /** There is no open floor in this column. */
    public static final int SOLID = Integer.MIN_VALUE;

    /** How far below the eye the search looks for a floor. */
    public static final int CAVE_REACH = 48;

    private MapColumns() {}

    /** Whether a block counts as open space: air or water. */
    public static boolean open(BlockState state) {
        // Only the water block counts as open. Lava, waterlogged blocks and every other non-air
        // block count as closed.
        return state.isAir() || state.is(Blocks.WATER);
    }

    /**
     * Y of the first non-open block at or below the eye, or {@link #SOLID} when both the
     * block above the eye and the eye block are closed, or when nothing closed is found
     * within {@link #CAVE_REACH}.
     */
    public static int floorBelow(BlockGetter level, int minY, int maxY, int bx, int bz,
                                 int headY, BlockPos.MutableBlockPos probe) {
        // Clamping to maxY keeps the probe inside the build height. For example, with headY = 319
        // and maxY = 319 it tests 319 and 318 instead of 320 and 319.
        int top = Math.min(headY + 1, maxY);
        // The column is rejected only when both blocks are closed. If just one is closed, the
        // downward search still runs.
        if (!open(level.getBlockState(probe.set(bx, top, bz)))
                && !open(level.getBlockState(probe.set(bx, top - 1, bz)))) {
            return SOLID; // the eye itself is inside rock
        }
        // The search starts at the eye block, so an eye inside a block with open space above
        // returns headY itself. It covers at most 47 blocks: with headY 64 it scans 64 down to 18,
        // and it stops early at minY.
        for (int y = top - 1; y > top - CAVE_REACH && y >= minY; y--) {
            if (!open(level.getBlockState(probe.set(bx, y, bz)))) return y;
        }
        return SOLID;
    }

    /** Whether the block just above the found floor is water. */
    public static boolean flooded(BlockGetter level, int bx, int bz, int floor, BlockPos.MutableBlockPos probe) {
        // Testing SOLID first avoids a block query at Integer.MIN_VALUE + 1.
        return floor != SOLID && level.getBlockState(probe.set(bx, floor + 1, bz)).is(Blocks.WATER);
    }

    /**
     * Whether the column at {@code (bx, bz)} has anything other than air, liquid or leaves
     * between {@code headY} and {@code surfaceY} (both exclusive), i.e. whether the surface
     * there is a cave ceiling. Always false when the surface is at most three blocks above
     * {@code headY}.
     */
    public static boolean roofed(BlockGetter level, int bx, int headY, int bz, int surfaceY,
                                 BlockPos.MutableBlockPos probe) {
        // Example: with headY 60, a surfaceY of 63 returns false, and a surfaceY of 64 scans Y 61
        // to 63.
        if (surfaceY <= headY + 3) return false; // too little overhead to count as a ceiling
        for (int y = headY + 1; y < surfaceY; y++) {
            BlockState s = level.getBlockState(probe.set(bx, y, bz));
            // This test is looser than open(): any liquid and any leaves count as empty, so a tree
            // canopy or a lava pocket overhead is not a ceiling.
            if (s.isAir() || s.getBlock() instanceof LiquidBlock || s.is(BlockTags.LEAVES)) continue;
            return true; // solid block somewhere up the column: it is a ceiling
        }
        return false;
    }
}
