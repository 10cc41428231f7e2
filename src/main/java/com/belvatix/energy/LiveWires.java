package com.belvatix.energy;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * The wires that recently carried current, per level, with the game time of the last
 * current through each.
 */
public final class LiveWires {
    // how long a wire's last current counts as live (ticks)
    private static final int LIVE_TICKS = 40;

    /**
     * The keys are weak, so marks for an unloaded level are dropped along with it.
     */
    private static final Map<Level, Marks> LAST_CURRENT = new WeakHashMap<>();

    /**
     * A sweep runs only when the map holds more than 256 wires and 200 ticks have passed since the
     * last sweep. Smaller maps keep stale marks.
     */
    static final int PRUNE_ABOVE = 256;
    static final int PRUNE_EVERY = 200;

    /**
     * One level's live-wire marks: wire position (as {@code BlockPos.asLong}) → game time of
     * the last current through it, plus when this map was last swept of stale entries.
     */
    public static final class Marks {
        final Long2LongOpenHashMap map = new Long2LongOpenHashMap();
        /** Game time of the last sweep of this map. */
        long lastPrune;

        Marks(long now) {
            this.lastPrune = now;
        }

        /** Stamps a wire; sweeps stale entries once the map is large and the last sweep is old enough. */
        public void mark(long wire, long gt) {
            map.put(wire, gt);
            // For a sweep at game time 1000, the next one can come no earlier than 1200.
            if (map.size() > PRUNE_ABOVE && gt - lastPrune >= PRUNE_EVERY) {
                lastPrune = gt;
                prune(map, gt);
            }
        }
    }

    /** This level's live-wire marks, created on first use. */
    public static Marks marks(Level level) {
        // lastPrune starts at the creation time, so the first sweep waits at least 200 ticks.
        return LAST_CURRENT.computeIfAbsent(level, k -> new Marks(k.getGameTime()));
    }

    /** Stamp a wire as carrying current this tick. */
    public static void mark(Level level, BlockPos p) {
        mark(level, p.asLong());
    }

    /** {@link #mark(Level, BlockPos)} taking the wire as a raw {@code BlockPos.asLong}. */
    public static void mark(Level level, long p) {
        marks(level).mark(p, level.getGameTime());
    }

    private static void prune(Long2LongOpenHashMap map, long gt) {
        // A mark exactly 40 ticks old survives, which matches the <= in isLive.
        map.long2LongEntrySet().removeIf(e -> gt - e.getLongValue() > LIVE_TICKS);
    }

    /** True if this wire has a mark, however old. */
    public static boolean remembered(Level level, BlockPos p) {
        Marks m = LAST_CURRENT.get(level);
        // Sweeps are lazy, so this can be true for a mark long past LIVE_TICKS.
        return m != null && m.map.containsKey(p.asLong());
    }

    /** True if this wire carried current within the last {@link #LIVE_TICKS} ticks. */
    public static boolean isLive(Level level, BlockPos p) {
        Marks m = LAST_CURRENT.get(level);
        // containsKey comes first because get returns the map's default of 0 for a missing key.
        return m != null && m.map.containsKey(p.asLong())
                && level.getGameTime() - m.map.get(p.asLong()) <= LIVE_TICKS;
    }

    private LiveWires() {}
}
