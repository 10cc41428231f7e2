/*
 * Makes leaves that lost their log connection fall sooner. A neighbor-notify event for a cut-off
 * leaf schedules its packed position at a random future game tick, with the delay range read from
 * config. Each ServerLevel keeps its own schedule in a weak map. The level tick handler calls run
 * only once the earliest due tick has passed. run drops and removes leaves that are still cut off
 * and are in loaded chunks, up to a per-call budget.
 */
package com.belvatix.nature;

import com.belvatix.TechyConfig;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Decays leaves cut off from their log source on a short random timer instead of
 * waiting for vanilla's random ticks. Can be turned off via the config.
 */
public final class QuickLeafFall {
    /**
     * Only actual removals count against this cap; skipped or reconnected leaves do not use it up.
     */
    private static final int BUDGET = 256;
    /**
     * Weak keys let an unloaded level and its schedule be collected.
     */
    private static final Map<ServerLevel, QuickLeafFall> LEVELS = new WeakHashMap<>();

    /**
     * Maps a game tick to the packed positions due then.
     */
    private final Long2ObjectOpenHashMap<LongArrayList> due = new Long2ObjectOpenHashMap<>();
    /**
     * Positions currently waiting in due, so repeated neighbor events for one leaf schedule it
     * once.
     */
    private final LongOpenHashSet queued = new LongOpenHashSet();
    /**
     * The earliest key in due, or Long.MAX_VALUE when nothing is scheduled.
     */
    private long nextTick = Long.MAX_VALUE;

    /**
     * Only scheduling creates an instance; onLevelTick uses get, so a level with no scheduled
     * leaves has none.
     */
    private static QuickLeafFall of(ServerLevel level) {
        return LEVELS.computeIfAbsent(level, l -> new QuickLeafFall());
    }

    /** True for a non-persistent leaf whose log distance has reached the maximum of 7. */
    public static boolean cutOff(BlockState state) {
        // The hasProperty checks keep getValue from throwing on leaf-tagged blocks that lack these
        // properties.
        return state.is(BlockTags.LEAVES)
                && state.hasProperty(LeavesBlock.DISTANCE)
                && state.hasProperty(LeavesBlock.PERSISTENT)
                && state.getValue(LeavesBlock.DISTANCE) >= 7
                && !state.getValue(LeavesBlock.PERSISTENT);
    }

    public static void onNeighborNotify(BlockEvent.NeighborNotifyEvent event) {
        BlockState state = event.getState();
        if (state.is(BlockTags.LEAVES)
                && event.getLevel() instanceof ServerLevel level
                && cutOff(state)
                && TechyConfig.fastLeafDecay()) {
            of(level).schedule(level, event.getPos());
        }
    }

    private void schedule(ServerLevel level, BlockPos pos) {
        long key = pos.asLong();
        if (!queued.add(key)) {
            return;
        }
        int min = TechyConfig.leafFallMinTicks();
        // Raising max to min keeps the nextInt bound at least 1. For example, min 20 and max 10
        // gives a bound of 1 and a delay of exactly 20, while min 20 and max 60 gives 20 to 60.
        int max = Math.max(min, TechyConfig.leafFallMaxTicks());
        long at = level.getGameTime() + min + level.getRandom().nextInt(max - min + 1);
        due.computeIfAbsent(at, t -> new LongArrayList()).add(key);
        nextTick = Math.min(nextTick, at);
    }

    public static void onLevelTick(LevelTickEvent.Post event) {
        if (event.getLevel() instanceof ServerLevel level) {
            QuickLeafFall fall = LEVELS.get(level);
            if (fall != null && fall.nextTick <= level.getGameTime()) {
                fall.run(level);
            }
        }
    }

    private void run(ServerLevel level) {
        long now = level.getGameTime();
        int budget = BUDGET;
        // entries past the budget slide to the next tick so no server tick gets
        // hammered when a felled tree's whole canopy comes due at once
        LongArrayList later = new LongArrayList();

        // The loop runs over a copy of the keys because it removes them from due.
        for (long tick : due.keySet().toLongArray()) {
            if (tick <= now) {
                for (long key : due.remove(tick)) {
                    // Over-budget keys stay in queued, so new events for them are not scheduled
                    // twice while they wait.
                    if (budget <= 0) {
                        later.add(key);
                        continue;
                    }
                    // Removing the key before the checks lets a position skipped as unloaded or no
                    // longer cut off be scheduled again later.
                    queued.remove(key);
                    BlockPos pos = BlockPos.of(key);
                    // Leaves in unloaded chunks are dropped from the schedule rather than loaded.
                    if (!level.isLoaded(pos)) {
                        continue;
                    }
                    BlockState state = level.getBlockState(pos);
                    // The check is repeated because during the delay a log may have reconnected
                    // the leaf, or the block may have been replaced.
                    if (cutOff(state)) {
                        Block.dropResources(state, level, pos);
                        level.removeBlock(pos, false);
                        budget--;
                    }
                }
            }
        }
        if (!later.isEmpty()) {
            // Leftovers come due on the next tick, so they are handled before anything scheduled
            // later.
            due.computeIfAbsent(now + 1, t -> new LongArrayList()).addAll(later);
        }
        // Recomputed from the remaining keys so onLevelTick can keep skipping until the next due
        // tick.
        nextTick = due.isEmpty() ? Long.MAX_VALUE : due.keySet().longStream().min().orElse(Long.MAX_VALUE);
    }

    private QuickLeafFall() {
    }
}
