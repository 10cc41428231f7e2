package com.belvatix.compute;

import com.belvatix.conduit.Conduits;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The per-level index over the optical cable network: compute providers and data holders are found
 * by walking the cables outward from a consumer's position. Each walk is cached per consumer and
 * dropped when a block it checked changes ({@link #invalidate}) or a chunk it was waiting on loads
 * ({@link #chunkLoaded}).
 */
public final class ComputeNet {

    /**
     * Keyed weakly by level, so an entry can also go once its level is no longer referenced.
     * unload drops it at once.
     */
    private static final Map<Level, ComputeNet> NETS = new WeakHashMap<>();
    /** Most cables a single walk visits. */
    private static final int MAX_SEARCH = 4096;

    public static void unload(Level level) {
        NETS.remove(level);
    }

    public static ComputeNet get(ServerLevel level) {
        return NETS.computeIfAbsent(level, l -> new ComputeNet());
    }

    /** Drop a cached reach whose cable network touches {@code pos} — a cable block updated there. */
    public static void invalidate(Level level, BlockPos pos) {
        ComputeNet net = NETS.get(level);
        if (net == null) return;
        // A consumer's reach includes the cable chain around it, and this pos is part of that
        // chain if the consumer has it in its footprint (any block the walk checked).
        Set<BlockPos> consumers = net.watchers.remove(pos);
        // The entry is removed before forget runs, so forget never edits the set being iterated.
        // forget(pos) also drops a reach cached for a consumer standing at pos.
        if (consumers != null) consumers.forEach(net::forget);
        net.forget(pos);
    }

    /**
     * A chunk finished loading: drop every reach that was waiting on it, so it is searched again
     * on its next request.
     */
    public static void chunkLoaded(Level level, ChunkPos chunk) {
        ComputeNet net = NETS.get(level);
        if (net == null) return;
        Set<BlockPos> consumers = net.waitingOn.remove(chunk.pack());
        if (consumers != null) List.copyOf(consumers).forEach(net::forget);
    }

    /**
     * What one wire walk found: the loaded providers reachable, the loaded holders reachable, the
     * loaded block positions the walk checked ({@link #invalidate} watches these), the unloaded
     * chunks the walk ran into, and the game time it was built at.
     */
    private record Reach(List<BlockPos> providers, List<BlockPos> holders, Set<BlockPos> footprint,
            Set<Long> waiting, long builtAt) {}

    private final Map<BlockPos, Reach> reach = new HashMap<>();
    /** Reverse index per footprint block: which consumers' shapes fetched that block. */
    private final Map<BlockPos, Set<BlockPos>> watchers = new HashMap<>();
    /** Reverse index per waited chunk (packed): which consumers are waiting on it. */
    private final Map<Long, Set<BlockPos>> waitingOn = new HashMap<>();

    /**
     * Starts at -1 so the very first request always resets the per-tick state.
     */
    private long tick = -1;
    /**
     * Per owner, the cuAvailable read at that owner's first ask this tick. It is not lowered as
     * draws are made, so share always divides this starting figure.
     */
    private final Map<BlockPos, Integer> budget = new HashMap<>();
    /**
     * Asks per provider owner: requester → the least it needs, in arrival order. Requesters that
     * did not ask again during the previous tick are dropped in {@link #request}.
     */
    private final Map<BlockPos, LinkedHashMap<BlockPos, Integer>> needs = new HashMap<>();
    /**
     * Per owner, the requesters that asked during the current tick. The purge in request reads
     * this to keep needs current.
     */
    private final Map<BlockPos, Set<BlockPos>> askedNow = new HashMap<>();

    /** {@code consumer} draws up to {@code cu}, with a minimum ask of 1. */
    public int request(ServerLevel level, BlockPos consumer, int cu) {
        return request(level, consumer, 1, cu);
    }

    /**
     * {@code consumer} draws up to {@code cu} from the providers around it, sharing each provider
     * owner's budget with every other requester (see {@link #share}). Each owner is drawn from at
     * most once per request.
     */
    public int request(ServerLevel level, BlockPos consumer, int minimum, int cu) {
        // Fresh budgets each tick; purge whoever stopped asking, then leave the rest in place.
        if (tick != level.getGameTime()) {
            tick = level.getGameTime();
            budget.clear();
            // A requester's ask survives only if it asked again during the tick just ended. An
            // owner left with no asks is dropped.
            needs.entrySet().removeIf(e -> {
                Set<BlockPos> asked = askedNow.get(e.getKey());
                if (asked == null) return true;
                e.getValue().keySet().retainAll(asked);
                return e.getValue().isEmpty();
            });
            // Drop emptied cohorts, then clear the rest for the new tick.
            askedNow.values().removeIf(Set::isEmpty);
            askedNow.values().forEach(Set::clear);
        }
        // The key is stored in several maps, so a mutable position must not be used. If it changed
        // later, the cached entries could no longer be found.
        BlockPos key = consumer.immutable();
        int granted = 0;
        List<BlockPos> providers = reachFrom(level, key).providers;
        BlockPos firstOwner = null;
        List<BlockPos> owners = null;
        for (BlockPos pos : providers) {
            if (granted >= cu) break;
            // The provider list is cached, so the block is checked again here. It may have
            // unloaded or changed since the walk.
            if (level.isLoaded(pos) && level.getBlockEntity(pos) instanceof ComputeProvider provider) {
                BlockPos owner = provider.computeOwner(pos);
                // Skip providers whose owner was already drawn from in this request.
                if (firstOwner == null) {
                    // The owners list is only allocated once a second provider turns up, so a
                    // single-provider request allocates nothing.
                    firstOwner = owner;
                } else {
                    if (owners == null) {
                        owners = new ArrayList<>(providers.size());
                        owners.add(firstOwner);
                    }
                    if (owners.contains(owner)) continue;
                    owners.add(owner);
                }
                LinkedHashMap<BlockPos, Integer> order = needs.computeIfAbsent(owner, p -> new LinkedHashMap<>());
                // The ask is never below 1. With minimum 4 and cu 10: 4 when nothing is granted
                // yet, min(-2, 4) → 1 once 6 is granted.
                int least = Math.max(1, Math.min(minimum - granted, cu - granted));
                // Putting an existing key into a LinkedHashMap keeps its old position, so a repeat
                // requester keeps its place in the queue.
                order.put(key, least);
                askedNow.computeIfAbsent(owner, p -> new HashSet<>()).add(key);
                int start = budget.computeIfAbsent(owner, p -> provider.cuAvailable());
                // drawCu may run less than share allows; granted counts only what actually ran.
                granted += provider.drawCu(share(order, key, start, cu - granted));
            }
        }
        return granted;
    }

    /**
     * The most {@code who} may draw from a budget of {@code start}. When the budget covers every
     * ask, each requester gets its ask plus an even part of the spare, capped at {@code want}.
     * Otherwise asks are served in order, each only if it still fits in what is left.
     */
    public static <K> int share(LinkedHashMap<K, Integer> order, K who, int start, int want) {
        // Returns 0 for a requester with no ask, an empty budget, or no want.
        Integer least = order.get(who);
        if (least == null || start <= 0 || want <= 0) return 0;
        // The sum is kept in a long so that many large asks cannot overflow.
        long total = 0;
        for (int need : order.values()) total += need;
        // Example: start 10, asks A:2 and B:3 → total 5, spare 5 / 2 = 2 each, so A gets min(want,
        // 4). The remainder of the division goes to nobody.
        if (start >= total) return (int) Math.min(want, least + (start - total) / order.size());
        long left = start;
        for (var entry : order.entrySet()) {
            // Example: start 5, asks A:3, B:4, C:2. A fits (2 left), B does not and is skipped, C
            // fits. A smaller later ask can pass a larger one.
            boolean fits = entry.getValue() <= left;
            if (entry.getKey().equals(who)) return fits ? Math.min(want, least) : 0;
            if (fits) left -= entry.getValue();
        }
        return 0;
    }

    /**
     * Every holder's data on {@code consumer}'s cable network.
     *
     * @return the cards on the wire right now.
     */
    public List<ItemStack> dataOnNetwork(ServerLevel level, BlockPos consumer) {
        List<ItemStack> cards = new ArrayList<>();
        for (BlockPos pos : reachFrom(level, consumer.immutable()).holders) {
            if (level.isLoaded(pos) && level.getBlockEntity(pos) instanceof DataHolder holder) cards.addAll(holder.dataCards());
        }
        return cards;
    }

    /** Distinct chunks the cache is currently waiting on. */
    public int waitingChunks() {
        return waitingOn.size();
    }

    /** Cached reaches. */
    public int cachedConsumers() {
        return reach.size();
    }

    /**
     * The cached walk for {@code consumer}, searched anew when missing or when it is waiting on
     * unloaded chunks and older than {@link #WAIT_RETRY} ticks.
     */
    private Reach reachFrom(ServerLevel level, BlockPos consumer) {
        Reach cached = reach.get(consumer);
        // Only an incomplete reach expires, after WAIT_RETRY (200) ticks. A complete reach stays
        // until invalidate drops it.
        if (cached != null && !cached.waiting.isEmpty()
                && level.getGameTime() - cached.builtAt >= WAIT_RETRY) {
            forget(consumer);
            cached = null;
        }
        if (cached == null) {
            cached = search(level, consumer);
            reach.put(consumer, cached);
            // The reverse indexes mirror this reach exactly, so forget can undo every entry.
            for (BlockPos seen : cached.footprint) {
                watchers.computeIfAbsent(seen, p -> new HashSet<>()).add(consumer);
            }
            for (long chunk : cached.waiting) {
                waitingOn.computeIfAbsent(chunk, c -> new HashSet<>()).add(consumer);
            }
        }
        return cached;
    }

    /** Drop everything a consumer's shape held, both directions, so it can be re-searched. */
    private void forget(BlockPos consumer) {
        Reach old = reach.remove(consumer);
        if (old == null) return;
        for (BlockPos seen : old.footprint) {
            Set<BlockPos> consumers = watchers.get(seen);
            // Empty sets are removed so the index sizes, including waitingChunks, count only live
            // entries.
            if (consumers != null && consumers.remove(consumer) && consumers.isEmpty()) watchers.remove(seen);
        }
        for (long chunk : old.waiting) {
            Set<BlockPos> consumers = waitingOn.get(chunk);
            if (consumers != null && consumers.remove(consumer) && consumers.isEmpty()) waitingOn.remove(chunk);
        }
    }

    /**
     * BFS out along the optical cables from {@code consumer}. The consumer's own position is never
     * revisited. An unloaded position is never read: the walk records its chunk as one to wait on
     * and does not path through it.
     */
    private static Reach search(ServerLevel level, BlockPos consumer) {
        List<BlockPos> providers = new ArrayList<>();
        List<BlockPos> holders = new ArrayList<>();
        Set<BlockPos> footprint = new HashSet<>();
        Set<BlockPos> cables = new HashSet<>();
        Set<BlockPos> found = new HashSet<>();
        Set<Long> waiting = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        // The consumer is in its own footprint, so a block change at its own position also drops
        // its reach.
        footprint.add(consumer);
        // The cap counts cables, not checked blocks. A walk stopped by the cap is partial but is
        // not marked as waiting.
        queue.add(consumer);
        // The cap bounds the cable walk, so a huge cable network cannot run it on without end.
        while (!queue.isEmpty() && cables.size() < MAX_SEARCH) {
            BlockPos at = queue.poll();
            for (Direction dir : Direction.values()) {
                BlockPos next = at.relative(dir);
                // This keeps a consumer from listing itself as a provider or holder.
                if (next.equals(consumer)) continue;
                if (!level.isLoaded(next)) {
                    // The chunk is the block coordinate shifted right by 4 (16 blocks per chunk).
                    // For example x = -1 → chunk -1 and x = 31 → chunk 1.
                    waiting.add(ChunkPos.pack(next.getX() >> 4, next.getZ() >> 4));
                    continue;
                }
                footprint.add(next);
                if (Conduits.inGroup(level, next, OpticalCableBlock.class) != null
                        && Conduits.compatible(level, at, next, OpticalCableBlock.class)) {
                    if (cables.add(next)) queue.add(next);
                } else if (!Conduits.isConduitSpace(level, next) && found.add(next)) {
                    // The found set keeps a machine that touches several cables from being listed
                    // twice.
                    BlockEntity blockEntity = level.getBlockEntity(next);
                    if (blockEntity instanceof ComputeProvider) providers.add(next);
                    if (blockEntity instanceof DataHolder) holders.add(next);
                }
            }
        }
        return new Reach(providers, holders, footprint, waiting.isEmpty() ? Set.of() : waiting, level.getGameTime());
    }

    /** Ticks after which a reach still waiting on unloaded chunks is searched again. */
    static final int WAIT_RETRY = 200;

    private ComputeNet() {}
}
