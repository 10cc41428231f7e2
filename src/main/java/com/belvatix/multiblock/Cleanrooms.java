package com.belvatix.multiblock;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** Which interiors are currently a cleanroom, as reported by their controllers, looked up by
 * {@link BlockPos} alone. */
public final class Cleanrooms {
    /** A room nobody has reported for more than this many ticks no longer counts. */
    private static final int STALE_TICKS = 40;
    /**
     * reportedAt is the level's game time at the report and is used for staleness.
     */
    private record Room(BoundingBox interior, boolean clean, long reportedAt) {}

    /** Keyed weakly by level, so a level's room map goes once nothing else references it. */
    private static final Map<Level, Map<BlockPos, Room>> ROOMS = new WeakHashMap<>();

    /** Records a controller's room; the latest report per controller wins. */
    public static void report(Level level, BlockPos controller, BoundingBox interior, boolean clean) {
        // The key is made immutable so a mutable position passed in can't change the key after it
        // is stored.
        ROOMS.computeIfAbsent(level, l -> new HashMap<>())
                .put(controller.immutable(), new Room(interior, clean, level.getGameTime()));
    }

    public static void remove(Level level, BlockPos controller) {
        Map<BlockPos, Room> rooms = ROOMS.get(level);
        if (rooms != null) rooms.remove(controller);
    }

    /** Is {@code pos} inside a clean room? Stale reports count as not clean. */
    public static boolean isClean(Level level, BlockPos pos) {
        Map<BlockPos, Room> rooms = ROOMS.get(level);
        // A level with no reports has no clean rooms.
        if (rooms == null) return false;
        // The limit is inclusive: a room reported at tick 100 counts through tick 140 and stops at
        // 141. Every room of the level is scanned.
        long now = level.getGameTime();
        for (Room room : rooms.values())
            if (room.clean && now - room.reportedAt <= STALE_TICKS && room.interior.isInside(pos)) return true;
        return false;
    }

    private Cleanrooms() {}
}
