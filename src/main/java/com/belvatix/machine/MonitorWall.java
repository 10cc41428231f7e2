/*
 * Describes a rectangle of monitor screen blocks that all share the controller's facing, and finds
 * one for a controller. detect tries two candidates: a wall starting one block from the controller
 * in its facing direction, and a wall that includes the controller's own position. It keeps the
 * one with more cells. Each candidate is built by fromCorner, which measures its width and height
 * with isCell. Cells are addressed as (x, y) from bottomLeft, with x going toward right() and y
 * going up.
 */
package com.belvatix.machine;

import com.belvatix.block.MonitorScreenBlock;
import com.belvatix.registry.MachineMultiblocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** A rectangular, flush monitor wall on one side of a controller. */
public record MonitorWall(BlockPos bottomLeft, Direction facing, int width, int height,
                          boolean controllerInWall) {
    /**
     * Caps the width scan in fromCorner, so any wall is at most 6 by 4, which is 24 cells.
     */
    public static final int MAX_WIDTH = 6;
    public static final int MAX_HEIGHT = 4;

    /** The player's right, standing in front of the wall (horizontal axis only). */
    public Direction right() {
        // Facing north, counter-clockwise is west. So x in cell() grows toward the west for a
        // north-facing wall.
        return this.facing.getCounterClockWise();
    }

    public int cells() {
        return this.width * this.height;
    }

    /**
     * Checks every cell position, at most 24. Only positions are compared, not what block stands
     * there now.
     */
    public boolean contains(BlockPos pos) {
        for (int x = 0; x < this.width; x++) {
            for (int y = 0; y < this.height; y++) {
                if (cell(x, y).equals(pos)) {
                    return true;
                }
            }
        }
        return false;
    }

    public BlockPos cell(int x, int y) {
        // For example, cell(2, 1) is two blocks toward right() from bottomLeft and one block up.
        return this.bottomLeft.relative(right(), x).above(y);
    }

    /** The best wall for a controller facing {@code facing}, or null when none fits. */
    public static @Nullable MonitorWall detect(BlockGetter level, BlockPos controller, Direction facing) {
        // Passing false here means the controller's own position counts only if it really holds a
        // matching screen block.
        MonitorWall behind = fromCorner(level, controller, controller.relative(facing), facing, false);
        MonitorWall inside = fromCorner(level, controller, controller, facing, true);
        // A lone controller is not a wall — keep walls at >= 2 cells.
        if (inside != null && inside.cells() < 2) {
            inside = null;
        }
        if (behind == null) {
            return inside;
        }
        if (inside == null) {
            return behind;
        }
        // If both walls have the same number of cells, the one starting in front of the controller
        // wins.
        return behind.cells() >= inside.cells() ? behind : inside;
    }

    private static @Nullable MonitorWall fromCorner(BlockGetter level, BlockPos controller, BlockPos corner,
                                           Direction facing, boolean inWall) {
        // Fails at once unless the corner itself qualifies. So every wall that comes back includes
        // its starting corner.
        if (!isCell(level, controller, corner, facing, inWall)) {
            return null;
        }
        MonitorWall best = null;
        // Scans sideways in both horizontal directions and keeps the larger result. Width counts
        // the corner plus the unbroken run of cells next to it.
        for (Direction along : new Direction[]{facing.getCounterClockWise(), facing.getClockWise()}) {
            int width = 1;
            while (width < MAX_WIDTH && isCell(level, controller, corner.relative(along, width), facing, inWall)) {
                width++;
            }
            int height = 1;
            grow:
            while (height < MAX_HEIGHT) {
                for (int x = 0; x < width; x++) {
                    if (!isCell(level, controller, corner.relative(along, x).above(height), facing, inWall)) {
                        break grow;
                    }
                }
                height++;
            }
            // Scanning leftward from the corner; pivot so bottomLeft is the far edge.
            BlockPos bottomLeft = along == facing.getCounterClockWise()
                    ? corner
                    : corner.relative(along, width - 1);
            MonitorWall wall = new MonitorWall(bottomLeft, facing, width, height, inWall);
            // Only a strictly larger wall replaces the current best. On a tie, the
            // counter-clockwise scan is kept.
            if (best == null || wall.cells() > best.cells()) {
                best = wall;
            }
        }
        return best;
    }

    private static boolean isCell(BlockGetter level, BlockPos controller, BlockPos pos, Direction facing, boolean inWall) {
        // When the controller is part of the wall, its own position counts as a cell whatever
        // block state it has.
        if (inWall && pos.equals(controller)) {
            return true;
        }
        BlockState state = level.getBlockState(pos);
        return state.is(MachineMultiblocks.MONITOR_SCREEN.get())
                && state.getValue(MonitorScreenBlock.FACING) == facing;
    }
}
