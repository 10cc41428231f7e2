package com.belvatix.multiblock;

import com.belvatix.registry.MachineMultiblocks;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * The interiors of clean rooms that were judged sterile at their last report,
 * per level.
 *
 * <p>A report ages: one older than {@link #STALE_TICKS} game ticks no longer
 * makes its interior sterile.
 */
public final class SterileRooms {

    /**
     * At 20 ticks per second this is two seconds. A report at tick 100 still counts at tick 140
     * and not at 141, so rooms must report at least this often.
     */
    private static final int STALE_TICKS = 40;

    private record Room(BoundingBox interior, long reportedAt) {}

    /**
     * Weak keys let a level's rooms go once the level itself is collected.
     */
    private static final Map<Level, Map<BlockPos, Room>> ROOMS = new WeakHashMap<>();

    public static void report(Level level, BlockPos controller, BoundingBox interior, boolean sterile) {
        // A failing report removes the room rather than storing it, so there is no separate
        // non-sterile state.
        if (!sterile) {
            remove(level, controller);
            return;
        }
        // Copied because the caller's position may be mutable. A newer report from the same
        // controller replaces the older one.
        ROOMS.computeIfAbsent(level, l -> new HashMap<>())
                .put(controller.immutable(), new Room(interior, level.getGameTime()));
    }

    public static void remove(Level level, BlockPos controller) {
        var rooms = ROOMS.get(level);
        if (rooms != null) rooms.remove(controller);
    }

    /** True when {@code pos} is inside a sterile room reported recently. */
    public static boolean isSterile(Level level, BlockPos pos) {
        var rooms = ROOMS.get(level);
        if (rooms == null) return false;
        long now = level.getGameTime();
        for (var room : rooms.values())
            if (now - room.reportedAt <= STALE_TICKS && room.interior.isInside(pos))
                return true;
        return false;
    }

    /**
     * Whether every {@code F} position of the pattern is a UV lamp casing or a
     * sterile filter casing, with at least one lamp among them.
     *
     * @return {@code false} when any other block stands at an {@code F}
     *         position, or when there is no lamp.
     */
    public static boolean sterileCeiling(Level level, MultiblockPattern pattern,
                                         BlockPos controller, Direction facing) {
        boolean lamp = false;
        // Uses the controller's stored orientation. With no F positions the result is false, since
        // no lamp is found.
        for (BlockPos pos : pattern.positionsOf(level, controller, facing, 'F')) {
            BlockState state = level.getBlockState(pos);
            if (state.is(MachineMultiblocks.UV_LAMP_CASING.get())) lamp = true;
            else if (!state.is(MachineMultiblocks.STERILE_FILTER_CASING.get())) return false;
        }
        return lamp;
    }

    private SterileRooms() {}
}
