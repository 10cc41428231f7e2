package com.belvatix.multiblock;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Maps chunk sections to the multiblock controllers whose structures overlap
 * them, per level, so that a block change only tells the controllers watching
 * its section.
 *
 * <p>A watch is keyed by section rather than by position, so each block
 * change costs one map lookup.
 */
public final class StructureWatch {

    /**
     * Weak keys let a level nothing else references be collected. An entry is also removed once it
     * holds no watches.
     */
    private static final Map<Level, StructureWatch> LEVELS = new WeakHashMap<>();

    /** How often, in ticks, controllers that stopped ticking are dropped from the map. */
    private static final int SWEEP_INTERVAL = 60 * 20;

    /** Ticks since a controller last ticked after which it counts as stale. */
    private static final int STALE_TICKS = 600;

    private final Long2ObjectOpenHashMap<ArrayList<MultiblockController>> bySection =
            new Long2ObjectOpenHashMap<>();
    private long nextSweep;

    /** Registers {@code controller} for every one of {@code sections} in {@code level}. */
    static void watch(Level level, MultiblockController controller, long[] sections) {
        StructureWatch watch = LEVELS.computeIfAbsent(level, l -> new StructureWatch());
        for (long section : sections) {
            ArrayList<MultiblockController> watching =
                    watch.bySection.computeIfAbsent(section, s -> new ArrayList<>(2));
            // Each controller is listed once per section, so repeated watch calls do not multiply
            // touched calls.
            if (!watching.contains(controller)) {
                // Several controllers can watch the same section.
                watching.add(controller);
            }
        }
    }

    /** Removes {@code controller} from every one of {@code sections} in {@code level}. */
    static void unwatch(Level level, MultiblockController controller, long[] sections) {
        // Unwatching in a level with no watches does nothing and creates no state.
        StructureWatch watch = LEVELS.get(level);
        if (watch == null) {
            return;
        }
        for (long section : sections) {
            watch.remove(section, controller);
        }
    }

    private void remove(long section, MultiblockController controller) {
        ArrayList<MultiblockController> watching = bySection.get(section);
        if (watching == null) {
            return;
        }
        watching.remove(controller);
        // Empty lists are removed, so an empty bySection means nothing is watched.
        if (watching.isEmpty()) {
            bySection.remove(section);
        }
    }

    /** The sections that contain every coordinate in the box, inclusive. */
    static long[] sections(BlockPos from, BlockPos to) {
        // The shift floors for negatives too: x=-1 gives section -1, x=15 gives 0, and x=16 gives
        // 1.
        int x0 = Math.min(from.getX(), to.getX()) >> 4;
        int x1 = Math.max(from.getX(), to.getX()) >> 4;
        int y0 = Math.min(from.getY(), to.getY()) >> 4;
        int y1 = Math.max(from.getY(), to.getY()) >> 4;
        int z0 = Math.min(from.getZ(), to.getZ()) >> 4;
        int z1 = Math.max(from.getZ(), to.getZ()) >> 4;

        // For example, a box from (0,0,0) to (31,15,16) spans 2 by 1 by 2, which is 4 sections.
        long[] out = new long[(x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1)];
        int i = 0;
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    out[i++] = SectionPos.asLong(x, y, z);
                }
            }
        }
        return out;
    }

    /** Tells every controller watching the section that just changed. */
    public static void onNeighborNotify(BlockEvent.NeighborNotifyEvent event) {
        // Client levels are never watched.
        if (LEVELS.isEmpty() || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        StructureWatch watch = LEVELS.get(level);
        if (watch == null || watch.bySection.isEmpty()) {
            return;
        }
        BlockPos pos = event.getPos();
        ArrayList<MultiblockController> watching = watch.bySection.get(
                SectionPos.asLong(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4));
        if (watching == null) {
            return;
        }

        long now = level.getGameTime();
        for (int i = 0; i < watching.size(); i++) {
            watching.get(i).touched(pos, now);
        }
    }

    /** Periodically drops the watches of controllers that stopped ticking. */
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (LEVELS.isEmpty() || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        StructureWatch watch = LEVELS.get(level);
        if (watch == null) {
            return;
        }

        long now = level.getGameTime();
        // nextSweep starts at 0, so the first tick after creation sweeps at once, and then every
        // 1200 ticks.
        if (now < watch.nextSweep) {
            return;
        }
        watch.nextSweep = now + SWEEP_INTERVAL;

        var sections = watch.bySection.long2ObjectEntrySet().fastIterator();
        while (sections.hasNext()) {
            ArrayList<MultiblockController> watching = sections.next().getValue();
            // Only controllers that are stale and agree to forget their watch are dropped.
            watching.removeIf(c -> now - c.lastTicked() > STALE_TICKS && c.forgetWatch());
            if (watching.isEmpty()) {
                sections.remove();
            }
        }
        if (watch.bySection.isEmpty()) {
            // A later watch recreates the entry with nextSweep reset to 0.
            LEVELS.remove(level);
        }
    }

    /**
     * Counts watched sections, not controllers.
     */
    public static int size(Level level) {
        StructureWatch watch = LEVELS.get(level);
        return watch == null ? 0 : watch.bySection.size();
    }

    private StructureWatch() { }
}
