package com.belvatix.multiblock;

import com.belvatix.blockentity.hatch.DynamoHatchBlockEntity;
import com.belvatix.blockentity.hatch.EnergyHatchBlockEntity;
import com.belvatix.blockentity.hatch.FluidHatchBlockEntity;
import com.belvatix.blockentity.hatch.InputTanks;
import com.belvatix.blockentity.hatch.ItemBusBlockEntity;
import com.belvatix.blockentity.hatch.MufflerHatchBlockEntity;
import com.belvatix.blockentity.hatch.OutputTanks;
import com.belvatix.compat.TechyEvents;
import com.belvatix.energy.VoltageTier;
import com.belvatix.fluid.FluidTank;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

/**
 * The multiblock logic that a controller block entity delegates to: it checks the surrounding
 * structure at a throttled rate, claims the structure's positions, caches the hatch block entities,
 * and supports a temporary problem-highlight mode.
 *
 * <p>A formed structure watches its extent and is re-checked soon after a watched block changes;
 * otherwise it is re-checked on a phase-spread schedule.</p>
 */
public final class MultiblockController {
    /** How often (in ticks) the structure is re-checked if nothing invalidated it sooner: one second. */
    private static final int CHECK_INTERVAL = 20;

    /** The re-check rate for a formed machine when nothing touches it: five seconds. */
    static final int FORMED_CHECK_INTERVAL = 100;

    /** The minimum gap (in ticks) after the last check before a touch-triggered re-check. */
    private static final int TOUCH_GAP = 4;

    /** How long (in ticks) a problem highlight lasts: ten seconds. */
    private static final int HIGHLIGHT_TICKS = 20 * 10;

    private final MultiblockPattern pattern;
    private boolean formed;
    /** Why the last check failed to form (empty while formed). */
    private List<MultiblockPattern.Problem> problems = List.of();
    public static final int MUFFLED_DIVISOR = 4;

    private List<BlockPos> hatchPositions = List.of();
    /** The cached hatch block entities in hatchPositions order (null where unloaded), so lookups do not hash positions. */
    private BlockEntity[] hatchEntities = new BlockEntity[0];
    private long nextCheck;

    /** Problem-highlight mode, player UUID -> the tick the highlight runs until. */
    private final Map<UUID, Long> highlights = new HashMap<>();

    public MultiblockController(MultiblockPattern pattern) {
        this.pattern = pattern;
    }

    public MultiblockPattern pattern() {
        return pattern;
    }

    public boolean isFormed() {
        return formed;
    }

    /** The world positions this formed machine holds claims on. */
    private LongOpenHashSet claimed = new LongOpenHashSet();
    /** How many consecutive checks found the structure not fully loaded. */
    private int unloadedChecks;
    /** After this many consecutive unloaded checks a formed machine drops its claims. */
    static final int UNLOADED_CHECKS_MAX = 30;

    /** Whether the position is claimed by this formed machine. */
    public boolean claims(long pos) {
        return formed && claimed.contains(pos);
    }

    private IdleReason idle = IdleReason.UNKNOWN;

    /** Why the last tick did no work; NOT_FORMED while the structure is not formed. */
    public IdleReason idleReason() {
        return formed ? idle : IdleReason.NOT_FORMED;
    }

    /** Records why the last tick did no work. */
    public void setIdleReason(IdleReason reason) {
        idle = reason;
    }

    private MultiblockPattern.Orientation orientation = MultiblockPattern.Orientation.NORMAL;

    /** The orientation the pattern is checked in. */
    public MultiblockPattern.Orientation orientation() {
        return orientation;
    }

    /** Treat the next tick as due for a re-check. */
    public void recheckSoon() {
        // Game time is never below 0, so the next tick is always due.
        nextCheck = 0;
    }

    /** Whether the last check found the whole structure loaded. */
    public boolean allLoaded() {
        return unloadedChecks == 0;
    }

    /** Sets the orientation; the next tick re-checks the structure. */
    public void setOrientation(MultiblockPattern.Orientation orientation) {
        this.orientation = orientation;
        this.nextCheck = 0;
    }

    public List<MultiblockPattern.Problem> problems() {
        return problems;
    }

    /**
     * Called by the controller block entity when it is removed: stop watching, and for a formed
     * machine release the claims, unform and fire the multiblock event. Does nothing more for a
     * machine that is not formed.
     */
    public void removed(Level level, BlockPos controller) {
        unwatch(level);
        // A machine that is not formed holds no claims, because every failed check leaves claimed
        // empty.
        if (!formed) return;
        formed = false;
        hatchPositions = List.of();
        // The empty keep set releases every claim.
        StructureClaims.release(level, controller, claimed, LongSets.EMPTY_SET);
        claimed = new LongOpenHashSet();
        TechyEvents.multiblock(level, controller, pattern.name(), false);
    }

    /** Check the structure now and refresh the hatch cache, and manage the claims. */
    public void check(Level level, BlockPos controller, Direction facing) {
        if (!pattern.loaded(level, controller, facing, orientation)) {
            // While unloaded, a machine is re-checked on the plain 20-tick schedule whether formed
            // or not, and it keeps its claims and hatch list.
            nextCheck = nextCheckAfter(level.getGameTime(), controller);
            // A formed machine whose structure stayed unloaded for too many checks unforms and
            // drops its claims.
            if (++unloadedChecks >= UNLOADED_CHECKS_MAX && formed) {
                unwatch(level);
                formed = false;
                hatchPositions = List.of();
                StructureClaims.release(level, controller, claimed, LongSets.EMPTY_SET);
                claimed = new LongOpenHashSet();
                TechyEvents.multiblock(level, controller, pattern.name(), false);
            }
            return;
        }
        // Any fully loaded check resets the count, so only consecutive unloaded checks reach
        // UNLOADED_CHECKS_MAX. On the plain schedule that is about 600 ticks.
        unloadedChecks = 0;
        checks++;
        myChecks++;
        problems = pattern.findProblems(level, controller, facing, orientation);
        boolean was = formed;
        formed = problems.isEmpty();
        // Hatches are only looked up for a structure with no problems.
        List<BlockPos> hatches = formed ? pattern.findHatches(level, controller, facing, orientation) : List.of();
        LongOpenHashSet parts = new LongOpenHashSet();
        if (formed) {
            for (BlockPos hatch : hatches) parts.add(hatch.asLong());
            for (BlockPos part : pattern.exclusivePositions(controller, facing, orientation)) parts.add(part.asLong());
            // A position already claimed by another controller keeps this machine unformed and is
            // reported as a shared-block problem.
            BlockPos[] taken = StructureClaims.takenBy(level, controller, parts);
            if (taken != null) {
                // The taken position becomes the problem position and the other controller becomes
                // sharedWith. With no expected block, the problem is outlined violet.
                problems = List.of(new MultiblockPattern.Problem(
                        taken[1], null, level.getBlockState(taken[1]), taken[0]));
                formed = false;
                hatches = List.of();
                // Emptied so that the release below drops all of this machine's previous claims.
                parts.clear();
            } else {
                // Claiming before the release keeps positions that stay in the structure claimed
                // throughout.
                StructureClaims.claim(level, controller, parts);
            }
        }
        // Release the previous claims no longer held, also when the check failed.
        StructureClaims.release(level, controller, claimed, parts);
        claimed = parts;
        // The event fires only when the machine changes between formed and unformed.
        if (was != formed) TechyEvents.multiblock(level, controller, pattern.name(), formed);
        hatchPositions = hatches;
        // The emptied cache and memo are rebuilt from the new positions on the next hatch lookup.
        hatchEntities = new BlockEntity[0];
        views.clear();
        lastCheck = level.getGameTime();
        nextCheck = nextCheckAfter(lastCheck, controller);
        if (formed) {
            // A formed machine watches its extent, so the scheduled re-check can be rarer.
            watch(level, controller, facing);
            // 80 is a multiple of CHECK_INTERVAL, so the longer wait keeps the machine on its own
            // phase.
            nextCheck += 80; // Together with the check interval: FORMED_CHECK_INTERVAL.
        } else {
            unwatch(level);
        }
    }

    private long lastCheck = Long.MIN_VALUE / 2; // Far in the past, so the first touch is not throttled.
    private long lastTicked; // The game time of the last tick.

    /** The sections the formed machine watches, or null when not watching. */
    private long @Nullable [] watched;
    private @Nullable BlockPos watchedAt;
    private @Nullable Direction watchedFacing;
    private MultiblockPattern.Orientation watchedOrientation = MultiblockPattern.Orientation.NORMAL;

    private void watch(Level level, BlockPos controller, Direction facing) {
        // Already watching the same pose: keep the existing registration.
        if (watched != null && controller.equals(watchedAt) && facing == watchedFacing
                && orientation == watchedOrientation) return;
        unwatch(level);
        // Watch the sections spanned by the pattern's full extent in world space.
        int top = pattern.height() - 1;
        int right = pattern.width() - 1;
        int back = pattern.depth() - 1;
        // The pattern's two opposite corners bound its whole extent, whatever the facing and
        // orientation.
        watched = StructureWatch.sections(
                pattern.toWorld(controller, facing, orientation, 0, 0, 0),
                pattern.toWorld(controller, facing, orientation, right, top, back));
        // Stored immutable, so later equals checks compare against a fixed position.
        watchedAt = controller.immutable();
        watchedFacing = facing;
        watchedOrientation = orientation;
        StructureWatch.watch(level, this, watched);
    }

    private void unwatch(Level level) {
        if (watched == null) return;
        // This uses the stored sections, so deregistration matches what was registered even after
        // the pose has changed.
        StructureWatch.unwatch(level, this, watched);
        watched = null;
    }

    /** Forgets the watched sections without deregistering them. */
    boolean forgetWatch() {
        watched = null;
        return true;
    }

    /** The game time of the last tick. */
    long lastTicked() {
        return lastTicked;
    }

    /** A watched block changed: re-check soon if it lies within the structure. */
    void touched(BlockPos pos, long now) {
        // Only a formed machine that is watching reacts to touches.
        if (!formed || watched == null || watchedAt == null || watchedFacing == null) return;
        // Changes to the controller's own block are ignored, as are changes in watched sections
        // that fall outside the pattern's extent.
        if (pos.equals(watchedAt)
                || !pattern.covers(watchedAt, watchedFacing, watchedOrientation, pos)) return;
        // This only ever brings the check forward, and never to within TOUCH_GAP ticks of the last
        // check. With lastCheck 100 and a touch at 101, the check is due at 104.
        nextCheck = Math.min(nextCheck, Math.max(now, lastCheck + TOUCH_GAP));
    }

    /**
     * The phase-rotated schedule: each machine re-checks only on (its phase + a multiple of the
     * interval), so many machines spread their checks across the whole interval.
     */
    public static long nextCheckAfter(long now, BlockPos controller) {
        // The phase is this controller's slot within each 20-tick window. floorMod keeps it in
        // 0..19 even for a negative hash code.
        long phase = Math.floorMod(controller.hashCode(), CHECK_INTERVAL);
        // Returns the first tick after now whose remainder is the phase, so it is always 1 to 20
        // ticks ahead. With phase 7, now 45 gives 47 and now 47 gives 67.
        return now - Math.floorMod(now - phase, CHECK_INTERVAL) + CHECK_INTERVAL;
    }

    /** Total structure checks performed by all controllers. */
    private static long checks;

    public static long checks() {
        return checks;
    }

    private long myChecks;

    /** The structure checks this controller performed. */
    public long checkCount() {
        return myChecks;
    }

    /**
     * Runs once per server tick: refreshes problem highlights for the players in highlight mode
     * and re-checks the structure when due. Returns whether the structure is formed.
     */
    public boolean tick(ServerLevel level, BlockPos controller, Direction facing) {
        long now = level.getGameTime();
        lastTicked = now;
        // A formed machine whose facing no longer matches the watched pose re-checks this tick.
        if (formed && watched != null && facing != watchedFacing) nextCheck = 0; // Turned: re-check now.
        if (!highlights.isEmpty()) {
            // A highlight still runs on its final tick, because only ticks past the stored time
            // expire it.
            highlights.values().removeIf(until -> now > until);
            // Every 5 ticks the structure is checked and the current problems are shown again.
            // That check also pushes nextCheck ahead, so the scheduled check below does not repeat
            // it.
            if (now % 5 == 0 && !highlights.isEmpty()) {
                check(level, controller, facing);
                for (UUID viewer : List.copyOf(highlights.keySet())) {
                    // Viewers who are not in this level see nothing this round, but their
                    // highlight stays until it expires.
                    if (level.getPlayerByUUID(viewer) instanceof ServerPlayer player) {
                        MultiblockHighlighter.show(level, player, problems);
                    }
                }
                // Highlight mode ends for every viewer once the structure has no problems.
                if (problems.isEmpty()) highlights.clear();
            }
        }
        if (now >= nextCheck) check(level, controller, facing);
        return formed;
    }

    /** Start (or refresh) problem-highlight mode for this player on this machine. */
    public void highlightProblems(ServerPlayer player) {
        // Calling this again restarts the ten seconds from now.
        highlights.put(player.getUUID(), player.level().getGameTime() + HIGHLIGHT_TICKS);
    }

    /**
     * The loaded hatch block entities of the requested kind, taken from the per-index cache of the
     * entities themselves so lookups never hash positions.
     *
     * <p>The per-type lists are memoised and the memo clears when a cached entity changes or the
     * structure is re-checked.</p>
     */
    public <T> List<T> hatches(Level level, Class<T> type) {
        refreshHatches(level);
        // Class objects are unique, so the identity map finds the memo for a type without using
        // equals.
        List<?> list = views.get(type);
        if (list == null) {
            List<T> found = new ArrayList<>();
            for (BlockEntity entity : hatchEntities) {
                if (type.isInstance(entity)) found.add(type.cast(entity));
            }
            // The memo holds an unmodifiable copy, so callers cannot change the shared list.
            views.put(type, list = List.copyOf(found));
            viewsBuilt++;
        }
        @SuppressWarnings("unchecked")
        List<T> typed = (List<T>) list;
        return typed;
    }

    /** A memoised derived hatch list, rebuilt with hatches. */
    private <T> List<T> view(Level level, Object key, Supplier<List<T>> build) {
        refreshHatches(level);
        List<?> list = views.get(key);
        if (list == null) {
            views.put(key, list = List.copyOf(build.get()));
            viewsBuilt++;
        }
        @SuppressWarnings("unchecked")
        List<T> typed = (List<T>) list;
        return typed;
    }

    /** Resolves the cached hatch entities again for any slot whose entity went away, clearing the memo on a change. */
    private void refreshHatches(Level level) {
        // A check replaces hatchPositions and empties the array, so a size mismatch means the
        // cache belongs to an older hatch list.
        if (hatchEntities.length != hatchPositions.size()) {
            hatchEntities = new BlockEntity[hatchPositions.size()];
            views.clear();
        }
        for (int i = 0; i < hatchEntities.length; i++) {
            BlockEntity entity = hatchEntities[i];
            // A slot is re-resolved if it is empty, removed or in another level. A slot in an
            // unloaded chunk stays null and is retried on every lookup.
            if (entity == null || entity.isRemoved() || entity.getLevel() != level) {
                BlockPos at = hatchPositions.get(i);
                BlockEntity now = level.isLoaded(at) ? level.getBlockEntity(at) : null;
                // The memo clears only when the slot resolves to a different entity.
                if (now != entity) views.clear();
                hatchEntities[i] = now;
            }
        }
    }

    /** Memoised hatch lists, keyed by identity of the hatch class or derived-view key. */
    private final IdentityHashMap<Object, List<?>> views = new IdentityHashMap<>();
    private static long viewsBuilt;

    public static long viewsBuilt() {
        return viewsBuilt;
    }

    private static final Object INPUT_BUSES = new Object();
    private static final Object OUTPUT_BUSES = new Object();
    private static final Object INPUT_HATCHES = new Object();
    private static final Object OUTPUT_HATCHES = new Object();
    private static final Object INPUT_TANKS = new Object();
    private static final Object OUTPUT_TANKS = new Object();

    /** Whether every hatch position is in a chunk that ticks blocks. */
    public boolean allTicking(ServerLevel level) {
        for (BlockPos pos : hatchPositions) {
            // Shifting by 4 turns block coordinates into chunk coordinates. An empty hatch list
            // counts as all ticking.
            if (!level.shouldTickBlocksAt(ChunkPos.pack(pos.getX() >> 4, pos.getZ() >> 4))) {
                return false;
            }
        }
        return true;
    }

    public List<ItemBusBlockEntity> inputBuses(Level level) {
        return view(level, INPUT_BUSES, () -> hatches(level, ItemBusBlockEntity.class).stream()
                .filter(bus -> !bus.isOutput()).toList());
    }

    public List<ItemBusBlockEntity> outputBuses(Level level) {
        return view(level, OUTPUT_BUSES, () -> hatches(level, ItemBusBlockEntity.class).stream()
                .filter(ItemBusBlockEntity::isOutput).toList());
    }

    /**
     * The structure's fluid input tanks: the input fluid hatches' tanks first, then the input
     * tanks of any other part that provides them.
     */
    public List<FluidTank> inputTanks(Level level) {
        return view(level, INPUT_TANKS, () -> {
            List<FluidTank> tanks = new ArrayList<>();
            for (FluidHatchBlockEntity hatch : inputHatches(level)) tanks.add(hatch.tank());
            for (InputTanks hatch : hatches(level, InputTanks.class)) tanks.addAll(hatch.inputTanks());
            return tanks;
        });
    }

    /** The structure's fluid output tanks — the twin of {@link #inputTanks}, same hatch-first order. */
    public List<FluidTank> outputTanks(Level level) {
        return view(level, OUTPUT_TANKS, () -> {
            List<FluidTank> tanks = new ArrayList<>();
            for (FluidHatchBlockEntity hatch : outputHatches(level)) tanks.add(hatch.tank());
            for (OutputTanks hatch : hatches(level, OutputTanks.class)) tanks.addAll(hatch.outputTanks());
            return tanks;
        });
    }

    public List<FluidHatchBlockEntity> inputHatches(Level level) {
        return view(level, INPUT_HATCHES, () -> hatches(level, FluidHatchBlockEntity.class).stream()
                .filter(hatch -> !hatch.isOutput()).toList());
    }

    public List<FluidHatchBlockEntity> outputHatches(Level level) {
        return view(level, OUTPUT_HATCHES, () -> hatches(level, FluidHatchBlockEntity.class).stream()
                .filter(FluidHatchBlockEntity::isOutput).toList());
    }

    public List<EnergyHatchBlockEntity> energyHatches(Level level) {
        return hatches(level, EnergyHatchBlockEntity.class);
    }

    public List<DynamoHatchBlockEntity> dynamoHatches(Level level) {
        return hatches(level, DynamoHatchBlockEntity.class);
    }

    /**
     * Reduces a pollution amount through the structure's clear muffler hatch with the lowest
     * percentage, which puffs; without a clear muffler the amount is returned unchanged.
     */
    public int muffle(ServerLevel level, int pollution) {
        MufflerHatchBlockEntity best = null;
        for (MufflerHatchBlockEntity muffler : hatches(level, MufflerHatchBlockEntity.class)) {
            // The strict comparison means ties keep the first muffler found.
            if (muffler.isClear() && (best == null || muffler.percent() < best.percent())) best = muffler;
        }
        if (best == null) return pollution; // No clear muffler: nothing is reduced or puffed.
        best.puff(level);
        // The remaining share is the muffler's percentage of the original amount.
        return (int) ((long) pollution * best.percent() / 100L);
    }

    /** The clear muffler hatch with the lowest percentage, or null if there is none. */
    public @Nullable MufflerHatchBlockEntity exhaust(Level level) {
        MufflerHatchBlockEntity best = null;
        for (MufflerHatchBlockEntity muffler : hatches(level, MufflerHatchBlockEntity.class)) {
            if (muffler.isClear() && (best == null || muffler.percent() < best.percent())) best = muffler;
        }
        return best;
    }

    /** The highest energy tier among the structure's hatches, or null if there is none. */
    public @Nullable VoltageTier energyTier(Level level) {
        VoltageTier best = null;
        for (EnergyHatchBlockEntity hatch : energyHatches(level)) {
            // A higher ordinal counts as the higher tier.
            if (best == null || hatch.tier().ordinal() > best.ordinal()) best = hatch.tier();
        }
        return best;
    }
}
