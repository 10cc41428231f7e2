package com.belvatix.energy;

import com.belvatix.TechyConfig;
import com.belvatix.block.CableBlock;
import com.belvatix.block.ConduitBundleBlock;
import com.belvatix.conduit.Conduits;
import com.belvatix.conduit.PipeSides;
import com.belvatix.lib.util.ChunkIndex;

import it.unimi.dsi.fastutil.ints.IntArrayFIFOQueue;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongHeapPriorityQueue;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jspecify.annotations.Nullable;

/**
 * Moves energy through cables.
 *
 * <p>You do not enable cables. You place a generator and a machine touching the same
 * network, and it works; the network joins itself.
 *
 * <h2>What it costs</h2>
 *
 * <p>A cable network is found before it is used, and checked against the tier of the cable it
 * crosses. Voltage is a gate, not a current: the generator does not know what is on the other
 * end. It offers packets, and the machine decides. Amperage is the count of packets crossing
 * a cable in one tick, which is what decides whether the cable under it survives. Loss is
 * charged per block of cable, so a short run and a long one between the same generator and
 * the same machine cost different amounts.
 */
public final class EnergyNet {

    private static final Direction[] DIRECTIONS = Direction.values();

    /** One network per level. */
    private static final Map<Level, EnergyNet> NETS = new WeakHashMap<>();

    /** Forget the network of a level. */
    public static void unload(Level level) { NETS.remove(level); }

    private static final int NO_ROUTE = Integer.MAX_VALUE;

    /** A sink touching a grid at one of its nodes. */
    private record Attach(int node, BlockPos pos, EnergySink sink) {}

    /**
     * path holds grid node indices from the sink's node back to the generator side. It is empty,
     * and grid is null, for a sink fed directly.
     */
    private record Route(BlockPos sink, EnergySink target, int loss, int maxVoltage,
                         @Nullable Grid grid, int[] path, boolean storage) {}

    /** The cables of one group that are connected, found by a scan that may span several ticks. */
    private static final class Grid {
        final Object group;
        final LongArrayList positions = new LongArrayList();
        final List<CableBlock> cables = new ArrayList<>();
        final Long2IntOpenHashMap index = new Long2IntOpenHashMap();
        final IntArrayList edgeFrom = new IntArrayList();
        final IntArrayList edgeTo = new IntArrayList();
        final BitSet gone = new BitSet();
        /**
         * A node is expanded once its neighbours have been read. Edges added later to an expanded
         * node have to add the edge back as well.
         */
        final BitSet expanded = new BitSet();
        final List<Attach> sinks = new ArrayList<>();
        final LongOpenHashSet sources = new LongOpenHashSet();
        final LongOpenHashSet waitingChunks = new LongOpenHashSet();
        final LongOpenHashSet chunks = new LongOpenHashSet();
        final IntArrayFIFOQueue open = new IntArrayFIFOQueue();
        final LongOpenHashSet users = new LongOpenHashSet();
        int[] adjacencyStart;
        int[] adjacency;
        int[] loss;
        /** The loss shared by every cable, or -1 when they differ. */
        int uniformLoss;
        /**
         * Routing uses a grid only when done is set, which means nothing is queued and the
         * adjacency arrays match the edges.
         */
        boolean done;
        boolean dropped;
        int[] amps;
        /**
         * These are tick stamps; -1 means never set.
         */
        long ampsTick = -1;
        long fullTick = -1;
        long checkedTick = -1;
        int fullEu;
        int fullSinks;
        int checkedRefused;

        Grid(Object group) {
            this.group = group;
            index.defaultReturnValue(-1);
        }

        int live() {
            return positions.size() - gone.cardinality();
        }

        /** Builds the adjacency arrays from the edge list, leaving out removed nodes. */
        void finish() {
            int nodes = positions.size();
            // This builds compressed adjacency: the neighbours of node i are
            // adjacency[adjacencyStart[i]] up to adjacencyStart[i + 1]. Counting at from + 1 and
            // then summing gives each node's start, so counts 2, 0, 1 become starts 0, 2, 2, 3.
            adjacencyStart = new int[nodes + 1];
            for (int i = 0; i < edgeFrom.size(); i++) {
                int from = edgeFrom.getInt(i);
                int to = edgeTo.getInt(i);
                if (!gone.get(from) && !gone.get(to)) {
                    adjacencyStart[from + 1]++;
                }
            }
            for (int i = 0; i < nodes; i++) {
                adjacencyStart[i + 1] += adjacencyStart[i];
            }
            adjacency = new int[adjacencyStart[nodes]];
            // fill holds each node's next free slot and is advanced as edges are written, so each
            // edge lands inside its own node's range.
            int[] fill = Arrays.copyOf(adjacencyStart, nodes);
            for (int i = 0; i < edgeFrom.size(); i++) {
                int from = edgeFrom.getInt(i);
                int to = edgeTo.getInt(i);
                if (!gone.get(from) && !gone.get(to)) {
                    adjacency[fill[from]++] = to;
                }
            }
            loss = new int[nodes];
            // -2 means no live cable has been seen yet. The first live cable sets the value, and a
            // later cable with a different loss gives -1.
            uniformLoss = -2;
            for (int i = 0; i < nodes; i++) {
                if (!gone.get(i)) {
                    loss[i] = cables.get(i).lossPerBlock();
                    uniformLoss = uniformLoss != -2 && uniformLoss != loss[i] ? -1 : loss[i];
                }
            }
            // A grid with no live cables ends at -1, so routing over it takes the heap branch.
            if (uniformLoss == -2) {
                uniformLoss = -1;
            }
            sinks.removeIf(attach -> gone.get(attach.node));
            // Amp counts of existing nodes are kept and new nodes start at zero, so a repair in
            // the middle of a tick does not clear current already counted.
            amps = Arrays.copyOf(amps == null ? new int[0] : amps, nodes);
            done = true;
        }
    }

    private final Long2ObjectOpenHashMap<Routes> routes = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectOpenHashMap<Object> gridsAt = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectOpenHashMap<LongOpenHashSet> generatorsAt = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectOpenHashMap<List<Grid>> gridsWaiting = new Long2ObjectOpenHashMap<>();
    private final LongOpenHashSet changedSpots = new LongOpenHashSet();
    private final ChunkIndex<Grid> gridsByChunk = new ChunkIndex<>();
    private final ChunkIndex<Long> routesByChunk = new ChunkIndex<>();
    private long blockReads;
    private long gridsBuilt;
    private long offers;

    public static EnergyNet get(ServerLevel level) {
        return NETS.computeIfAbsent(level, l -> new EnergyNet());
    }

    public static void invalidate(Level level) {
        EnergyNet net = NETS.get(level);
        if (net == null) {
            return;
        }
        net.routes.clear();
        net.gridsAt.clear();
        net.generatorsAt.clear();
        net.gridsWaiting.clear();
        net.changedSpots.clear();
        net.gridsByChunk.clear();
        net.routesByChunk.clear();
    }

    public static void invalidate(Level level, BlockPos pos) {
        EnergyNet net = NETS.get(level);
        if (net != null) {
            net.changed(pos.asLong());
        }
        if (level instanceof ServerLevel server) {
            PipeSides.forgetIfGone(server, pos);
        }
    }

    /** Drops every grid at or beside this position so it is scanned again. */
    public static void rescan(Level level, BlockPos pos) {
        EnergyNet net = NETS.get(level);
        if (net == null) {
            return;
        }
        for (Grid grid : net.gridsAt(pos.asLong())) net.drop(grid);
        for (Direction direction : DIRECTIONS) {
            for (Grid grid : net.gridsAt(BlockPos.offset(pos.asLong(), direction))) net.drop(grid);
        }
    }

    /** A chunk left memory: forget every grid and route read from what was in it. */
    public static void chunkUnloaded(Level level, ChunkPos chunk) {
        EnergyNet net = NETS.get(level);
        if (net == null) {
            return;
        }
        // The list is copied first, because drop edits the chunk index during the loop.
        for (Grid grid : List.copyOf(net.gridsByChunk.take(chunk.pack()))) net.drop(grid);
        for (long source : List.copyOf(net.routesByChunk.take(chunk.pack()))) net.forget(source);
    }

    public boolean knows(BlockPos pos) { return gridsAt.containsKey(pos.asLong()) || routes.containsKey(pos.asLong()); }

    /** Size of both chunk indexes together. */
    public int indexed() { return gridsByChunk.size() + routesByChunk.size(); }

    /** A chunk arrived. A grid that was waiting on it is dropped, to be scanned again. */
    public static void chunkLoaded(Level level, ChunkPos chunk) {
        EnergyNet net = NETS.get(level);
        if (net == null) {
            return;
        }
        List<Grid> waiting = net.gridsWaiting.remove(chunk.pack());
        if (waiting != null) {
            for (Grid grid : List.copyOf(waiting)) net.drop(grid);
        }
    }

    /** The next scan starts with a fresh budget. */
    public void resetScanBudget() { budgetTick = -1; }

    /** Above this many cables, a grid is not routed once the budget is spent. */
    private static final int SMALL_GRID = 512;

    /** Uses up what is left of this tick's scan budget. */
    public void spendBudget(ServerLevel level) {
        budgetTick = level.getGameTime();
        budgetLeft = 0;
    }

    /** A block at this position changed. */
    private void changed(long pos) {
        changedSpots.add(pos);
        // Generators routed through any grid that passes at or beside the spot must route again.
        for (Grid grid : gridsAt(pos)) forgetUsers(grid);
        for (Direction direction : DIRECTIONS) {
            for (Grid grid : gridsAt(BlockPos.offset(pos, direction))) forgetUsers(grid);
        }
        // Generators that sit at or beside this spot have to route again.
        LongOpenHashSet generators = generatorsAt.remove(pos);
        if (generators != null) {
            for (long generator : generators.toLongArray()) forget(generator);
        }
        // The spot itself may be a generator.
        forget(pos);
    }

    private void forgetUsers(Grid grid) {
        for (long generator : grid.users.toLongArray()) forget(generator);
    }

    /** A grid stopped being true. Anything routed through it stops being true too. */
    private void drop(Grid grid) {
        // This makes drop idempotent. A dropped grid is no longer listed in the indexes, so
        // gridFor builds a new one in its place.
        if (grid.dropped) return;
        grid.dropped = true;
        for (int node = 0; node < grid.positions.size(); node++) {
            if (!grid.gone.get(node)) unlink(grid.positions.getLong(node), grid);
        }
        for (long chunk : grid.waitingChunks.toLongArray()) unlinkWaiting(chunk, grid);
        gridsByChunk.remove(grid, grid.chunks);
        forgetUsers(grid);
    }

    /** Applies the changed spots to the grids that touch them. */
    private void repair(ServerLevel level) {
        if (changedSpots.isEmpty()) return;
        long[] spots = changedSpots.toLongArray();
        changedSpots.clear();
        Set<Grid> touched = new HashSet<>();
        for (long spot : spots) repairAt(level, spot, touched);
        for (Grid grid : touched) {
            if (grid.dropped) continue;
            // A grid that lost more than half its cables is scanned again from scratch.
            if (grid.gone.cardinality() > grid.positions.size() / 2) {
                drop(grid);
            } else if (grid.open.isEmpty()) {
                grid.finish();
            } else {
                // New nodes are still queued, so gridFor scans them before the grid is used again.
                grid.done = false;
            }
        }
    }

    private void repairAt(ServerLevel level, long spot, Set<Grid> touched) {
        BlockPos pos = BlockPos.of(spot);
        List<Grid> here = gridsAt(spot);
        List<Grid> beside = new ArrayList<>();
        for (Direction direction : DIRECTIONS) {
            for (Grid grid : gridsAt(BlockPos.offset(spot, direction))) {
                if (!beside.contains(grid) && !here.contains(grid)) {
                    beside.add(grid);
                }
            }
        }
        if (here.isEmpty() && beside.isEmpty()) {
            return;
        }
        // An unloaded spot cannot be read: drop what depended on it, and let the next scan
        // see what the chunk actually holds when it comes back.
        if (!level.isLoaded(pos)) {
            for (Grid grid : here) drop(grid);
            for (Grid grid : beside) drop(grid);
            return;
        }
        boolean bundle = level.getBlockState(pos).getBlock() instanceof ConduitBundleBlock;
        blockReads++;
        for (Grid grid : here) {
            if (grid.dropped) continue;
            int node = grid.index.get(spot);
            Block now = Conduits.inGroup(level, pos, grid.group);
            if (now instanceof CableBlock cable && bundle) {
                // The cable now sits in a bundle: the grid we know has stopped being one.
                drop(grid);
            } else if (now instanceof CableBlock cable) {
                // Still a cable of this group, read again in case its tier changed.
                grid.cables.set(node, cable);
                touched.add(grid);
            } else {
                grid.gone.set(node);
                grid.index.remove(spot);
                unlink(spot, grid);
                touched.add(grid);
            }
        }
        for (Grid grid : beside) {
            if (grid.dropped) continue;
            Block now = Conduits.inGroup(level, pos, grid.group);
            if (now instanceof CableBlock cable) {
                if (grid.index.containsKey(spot)) {
                    // The cable is already part of this grid: nothing more to learn.
                } else if (bundle || !gridsAt(spot).isEmpty()) {
                    // Inside a bundle or already claimed by another grid: scan again.
                    drop(grid);
                } else {
                    addNode(grid, spot, cable);
                    touched.add(grid);
                }
            } else {
                // A block beside the grid changed: its sinks and sources are read again.
                grid.sinks.removeIf(attach -> attach.pos.equals(pos));
                grid.sources.remove(spot);
                if (!Conduits.isConduitSpace(level, pos) && level.getBlockState(pos).hasBlockEntity()) {
                    BlockEntity entity = level.getBlockEntity(pos);
                    for (Direction direction : DIRECTIONS) {
                        int node = grid.index.get(BlockPos.offset(spot, direction));
                        if (node < 0 || grid.gone.get(node)) continue;
                        if (entity instanceof EnergySink sink && sink.acceptsFrom(direction)) {
                            grid.sinks.add(new Attach(node, pos, sink));
                            gridsByChunk.add(pos.asLong(), grid, grid.chunks);
                        }
                        if (entity instanceof EnergySource) grid.sources.add(spot);
                    }
                }
                touched.add(grid);
            }
        }
    }

    /**
     * The grids that pass through a position.
     *
     * <p>The index holds either a single grid or a list of them.
     */
    private List<Grid> gridsAt(long pos) {
        Object at = gridsAt.get(pos);
        if (at == null) {
            return List.of();
        }
        if (at instanceof Grid grid) {
            return List.of(grid);
        }
        List<Grid> list = (List<Grid>) at;
        // A copy is returned because callers drop grids while iterating, and drop edits this list
        // through unlink.
        return List.copyOf(list);
    }

    /** Adds the position to both indexes. */
    private void link(long pos, Grid grid) {
        gridsByChunk.add(pos, grid, grid.chunks);
        Object at = gridsAt.putIfAbsent(pos, grid);
        if (at == null) {
            return;
        }
        if (at instanceof Grid other) {
            List<Grid> list = new ArrayList<>(2);
            list.add(other);
            list.add(grid);
            gridsAt.put(pos, list);
        } else {
            List<Grid> list = (List<Grid>) at;
            list.add(grid);
        }
    }

    private void unlink(long pos, Grid grid) {
        Object at = gridsAt.get(pos);
        if (at == grid) {
            gridsAt.remove(pos);
        } else if (at instanceof List<?> list && list.remove(grid) && list.size() == 1) {
            gridsAt.put(pos, list.getFirst());
        }
    }

    /** Stop waiting on a chunk for this grid. */
    private void unlinkWaiting(long chunk, Grid grid) {
        List<Grid> list = gridsWaiting.get(chunk);
        if (list != null && list.remove(grid) && list.isEmpty()) {
            gridsWaiting.remove(chunk);
        }
    }

    private int addNode(Grid grid, long pos, CableBlock cable) {
        int node = grid.positions.size();
        grid.positions.add(pos);
        grid.cables.add(cable);
        grid.index.put(pos, node);
        grid.open.enqueue(node);
        link(pos, grid);
        return node;
    }

    private void forget(long source) {
        Routes old = routes.remove(source);
        if (old == null) {
            return;
        }
        // This undoes the registrations made in routesOf: the grid users, and the generator and
        // its six neighbours in generatorsAt.
        for (Grid grid : old.grids) grid.users.remove(source);
        BlockPos pos = BlockPos.of(source);
        watchGenerator(pos, source, false);
        for (Direction direction : DIRECTIONS) {
            watchGenerator(pos.relative(direction), source, false);
        }
    }

    private void watchGenerator(BlockPos pos, long source, boolean add) {
        long key = pos.asLong();
        if (add) {
            generatorsAt.computeIfAbsent(key, k -> new LongOpenHashSet()).add(source);
        } else {
            LongOpenHashSet set = generatorsAt.get(key);
            if (set != null && set.remove(source) && set.isEmpty()) {
                generatorsAt.remove(key);
            }
        }
    }

    public int cachedSources() { return routes.size(); }

    public long offers() { return offers; }

    /** The smallest EU per packet each machine has refused this tick. */
    private final Map<EnergySink, Integer> refused = new IdentityHashMap<>();
    private long refusedTick = -1;

    public long blockReads() { return blockReads; }
    public long gridsBuilt() { return gridsBuilt; }
    public int cachedRoutes() { return routes.values().stream().mapToInt(r -> r.routes.size()).sum(); }

    private static List<CableBlock> cablesAt(ServerLevel level, BlockPos pos) {
        List<CableBlock> cables = new ArrayList<>();
        for (Block conduit : Conduits.at(level, pos)) {
            if (conduit instanceof CableBlock cable) {
                cables.add(cable);
            }
        }
        return cables;
    }

    private @Nullable Grid gridFor(ServerLevel level, BlockPos pos, CableBlock cable) {
        Object group = Conduits.group(cable);
        long key = pos.asLong();
        Grid grid = null;
        for (Grid g : gridsAt(key)) {
            if (g.group.equals(group)) {
                grid = g;
                break;
            }
        }
        // Only one grid per group is looked up at a position. A new grid starts from this cable
        // alone and may take several calls to scan.
        if (grid == null) {
            grid = new Grid(group);
            addNode(grid, key, cable);
            gridsBuilt++;
        }
        if (!grid.done) {
            scan(level, grid);
        }
        return grid.done ? grid : null;
    }

    /** Nanoseconds of scanning and routing allowed per tick. */
    private static final long SCAN_BUDGET_NANOS = 2_000_000;
    private static final int MIN_SCAN_NODES = 256;
    private long budgetTick = -1;
    private long budgetLeft;

    private long budget(ServerLevel level) {
        long now = level.getGameTime();
        // The budget is refilled when the game time moves on. spendBudget stamps the current tick
        // with nothing left, and resetScanBudget's -1 forces a refill on the next call.
        if (budgetTick != now) {
            budgetTick = now;
            budgetLeft = SCAN_BUDGET_NANOS;
        }
        return budgetLeft;
    }

    private void scan(ServerLevel level, Grid grid) {
        boolean overBudget = budget(level) <= 0;
        PipeSides faces = PipeSides.get(level);
        boolean anyCut = faces.any();
        long start = System.nanoTime();
        BlockPos.MutableBlockPos next = new BlockPos.MutableBlockPos();
        LevelChunk chunk = null;
        long chunkKey = Long.MIN_VALUE;
        int steps = 0;
        while (!grid.open.isEmpty()
                && (++steps <= MIN_SCAN_NODES
                || !overBudget && ((steps & 63) != 0 || System.nanoTime() - start <= budgetLeft))) {
            int node = grid.open.dequeueInt();
            // A node removed while it was still queued is skipped without being expanded.
            if (grid.gone.get(node)) continue;
            grid.expanded.set(node);
            BlockPos here = BlockPos.of(grid.positions.getLong(node));
            for (Direction direction : DIRECTIONS) {
                // A cut face ends the cable on that side.
                if (anyCut && faces.cut(here.asLong(), grid.cables.get(node), direction)) continue;
                next.setWithOffset(here, direction);
                // Read through the chunk found once, not the world every time.
                long nextChunk = ChunkPos.pack(next.getX() >> 4, next.getZ() >> 4);
                if (nextChunk != chunkKey) {
                    chunkKey = nextChunk;
                    // getChunkNow does not load a chunk; null means the chunk is not loaded.
                    chunk = level.getChunkSource().getChunkNow(next.getX() >> 4, next.getZ() >> 4);
                }
                if (chunk == null) {
                    // A neighbour in a chunk that is not loaded. It is remembered: when the
                    // chunk comes back the grid is dropped and scanned again.
                    if (grid.waitingChunks.add(nextChunk)) {
                        gridsWaiting.computeIfAbsent(nextChunk, k -> new ArrayList<>(1)).add(grid);
                    }
                    continue;
                }
                long nextKey = next.asLong();
                BlockState state = chunk.getBlockState(next);
                blockReads++;
                Block block = state.getBlock();
                CableBlock cable = null;
                if (block instanceof CableBlock single) {
                    if (Conduits.group(single).equals(grid.group)) cable = single;
                } else if (block instanceof ConduitBundleBlock) {
                    // Inside a bundle, the cable of this group joins only if both ends are compatible.
                    if (Conduits.inGroup(level, next, grid.group) instanceof CableBlock inBundle
                            && Conduits.compatible(level, here, next, grid.group)) {
                        cable = inBundle;
                    }
                } else if (!Conduits.isConduit(block) && state.hasBlockEntity()) {
                    BlockEntity entity = chunk.getBlockEntity(next);
                    if (entity instanceof EnergySink sink && sink.acceptsFrom(direction.getOpposite())) {
                        grid.sinks.add(new Attach(node, next.immutable(), sink));
                        gridsByChunk.add(next.asLong(), grid, grid.chunks);
                    }
                    if (entity instanceof EnergySource) {
                        grid.sources.add(nextKey);
                    }
                }
                if (cable == null) {
                    continue;
                }
                // The facing side of the neighbour may be cut as well.
                if (anyCut && faces.cut(nextKey, cable, direction.getOpposite())) continue;
                int other = grid.index.get(nextKey);
                if (other < 0) {
                    // Another grid of the same group holding this cable is dropped; this one takes it over.
                    for (Grid elsewhere : gridsAt(nextKey)) {
                        // This keeps two grids of one group from both holding this cable.
                        if (elsewhere != grid && elsewhere.group.equals(grid.group)) drop(elsewhere);
                    }
                    other = addNode(grid, nextKey, cable);
                }
                grid.edgeFrom.add(node);
                grid.edgeTo.add(other);
                // An expanded node is not walked again, so its edge back is added here.
                if (grid.expanded.get(other)) {
                    grid.edgeFrom.add(other);
                    grid.edgeTo.add(node);
                }
            }
        }
        // budgetLeft can go negative here. budget() returns that value until the game time
        // changes.
        budgetLeft -= System.nanoTime() - start;
        if (grid.open.isEmpty()) grid.finish();
    }

    /** The routes from a generator, or null while its grids are not ready. */
    private @Nullable List<Route> routesFrom(ServerLevel level, BlockPos source) {
        Routes found = routesOf(level, source);
        return found == null ? null : found.routes;
    }

    /** Finds and caches every sink a generator reaches, with the loss to each. */
    private @Nullable Routes routesOf(ServerLevel level, BlockPos source) {
        // Changed spots are applied before the cache is read, since a change may have forgotten
        // these routes.
        repair(level);
        long key = source.asLong();
        Routes cached = routes.get(key);
        if (cached != null) return cached;
        boolean overBudget = budget(level) <= 0;
        long start = System.nanoTime();
        EnergySource emitter = level.getBlockEntity(source) instanceof EnergySource s ? s : null;
        List<Route> found = new ArrayList<>();
        List<Grid> grids = new ArrayList<>();
        Set<BlockPos> direct = new HashSet<>();
        for (Direction direction : DIRECTIONS) {
            if (emitter != null && !emitter.outputsTo(direction)) continue;
            BlockPos next = source.relative(direction);
            List<CableBlock> cables = cablesAt(level, next);
            for (CableBlock cable : cables) {
                long scanning = System.nanoTime();
                // gridFor returns null while the grid is still being scanned. Nothing is cached on
                // that path, so a later call resumes the scan and tries again.
                Grid grid = gridFor(level, next, cable);
                // Time spent scanning inside gridFor is already charged by scan. It is pushed out
                // of this method's own measurement so it is not charged twice.
                start += System.nanoTime() - scanning;
                // A grid still being scanned does not list all its machines yet: answer nothing.
                if (grid == null) return null;
                // Out of budget: a large grid waits for a later tick.
                if (overBudget && grid.positions.size() > SMALL_GRID) return null;
                if (!grids.contains(grid)) grids.add(grid);
            }
            // direct stops a sink touching two faces of the generator from being listed twice.
            // Further down, it also stops such a sink from getting a cable route as well.
            if (cables.isEmpty()
                    && level.getBlockEntity(next) instanceof EnergySink sink
                    && sink.acceptsFrom(direction.getOpposite())
                    && direct.add(next)) {
                // Directly on the generator's side: no cable limits the voltage, and the loss is zero.
                found.add(new Route(next.immutable(), sink, 0, Integer.MAX_VALUE, null, new int[0], sink.isStorage()));
            }
        }
        // One walk per grid, not one walk per machine: every machine sitting on a grid is
        // answered out of the same distances.
        Map<BlockPos, Route> best = new HashMap<>();
        for (Grid grid : grids) {
            int[] dist = new int[grid.positions.size()];
            int[] parent = new int[dist.length];
            java.util.Arrays.fill(dist, Integer.MAX_VALUE);
            IntArrayList seeds = new IntArrayList();
            for (Direction direction : DIRECTIONS) {
                if (emitter != null && !emitter.outputsTo(direction)) continue;
                int node = grid.index.get(source.relative(direction).asLong());
                if (node >= 0 && dist[node] == Integer.MAX_VALUE) {
                    // Entering a cable costs its own loss.
                    dist[node] = grid.loss[node];
                    parent[node] = -1;
                    seeds.add(node);
                }
            }
            // When every cable costs the same to cross, the breadth-first distance is the
            // shortest one and no heap has to be kept. Mixed losses use the heap below.
            if (grid.uniformLoss >= 0) {
                // Every seed starts at the same uniform loss, so breadth-first order visits nodes
                // in order of distance. With a loss of 2, a node three cables deep gets 6.
                IntArrayFIFOQueue queue = new IntArrayFIFOQueue(Math.max(16, dist.length / 4));
                for (int i = 0; i < seeds.size(); i++) queue.enqueue(seeds.getInt(i));
                while (!queue.isEmpty()) {
                    int node = queue.dequeueInt();
                    for (int e = grid.adjacencyStart[node]; e < grid.adjacencyStart[node + 1]; e++) {
                        int other = grid.adjacency[e];
                        if (dist[other] == Integer.MAX_VALUE) {
                            dist[other] = dist[node] + grid.uniformLoss;
                            parent[other] = node;
                            queue.enqueue(other);
                        }
                    }
                }
            } else {
                LongHeapPriorityQueue queue = new LongHeapPriorityQueue();
                // Heap entries pack the loss into the high 32 bits and the node into the low 32,
                // so the heap orders by loss first. Both are non-negative, so the OR does not
                // spread sign bits: loss 3 at node 5 is (3 << 32) | 5.
                for (int i = 0; i < seeds.size(); i++) queue.enqueue(((long) dist[seeds.getInt(i)] << 32) | seeds.getInt(i));
                while (!queue.isEmpty()) {
                    long entry = queue.dequeueLong();
                    int node = (int) entry;
                    int loss = (int) (entry >>> 32);
                    // An entry whose loss is above the node's current distance was replaced by a
                    // cheaper one pushed later. Skipping it means each node is expanded only at
                    // its best distance.
                    if (loss > dist[node]) continue;
                    for (int e = grid.adjacencyStart[node]; e < grid.adjacencyStart[node + 1]; e++) {
                        int other = grid.adjacency[e];
                        int through = loss + grid.loss[other];
                        if (through < dist[other]) {
                            dist[other] = through;
                            parent[other] = node;
                            queue.enqueue(((long) through << 32) | other);
                        }
                    }
                }
            }
            for (Attach attach : grid.sinks) {
                int loss = dist[attach.node];
                // Skip sinks out of reach, the source itself, and sinks already fed directly.
                if (loss == Integer.MAX_VALUE || attach.pos.equals(source) || direct.contains(attach.pos)) {
                    continue;
                }
                Route known = best.get(attach.pos);
                // Across grids, the cheapest route to each sink wins; when losses are equal, the
                // route found first is kept.
                if (known != null && known.loss <= loss) continue;
                IntArrayList path = new IntArrayList();
                int maxVoltage = Integer.MAX_VALUE;
                // Seeds have parent -1, which ends the walk. The path runs from the sink's node
                // back to the cable beside the generator, and maxVoltage is the lowest tier on it:
                // cables rated 128 and 32 give 32.
                for (int at = attach.node; at >= 0; at = parent[at]) {
                    path.add(at);
                    maxVoltage = Math.min(maxVoltage, grid.cables.get(at).type.tier.voltage);
                }
                best.put(attach.pos, new Route(attach.pos, attach.sink, loss, maxVoltage, grid, path.toIntArray(), attach.sink.isStorage()));
            }
        }
        found.addAll(best.values());
        // Storage is offered last; otherwise the lowest loss comes first.
        found.sort((a, b) -> a.storage != b.storage
                ? Boolean.compare(a.storage, b.storage) : Integer.compare(a.loss, b.loss));
        Routes built = Routes.of(found, grids);
        routes.put(key, built);
        routesByChunk.add(key, key, null);
        for (Grid grid : grids) grid.users.add(key);
        // generatorsAt is keyed by the generator and its six neighbours, so a block change at any
        // of them forgets these routes.
        watchGenerator(source, key, true);
        for (Direction direction : DIRECTIONS) watchGenerator(source.relative(direction), key, true);
        budgetLeft -= System.nanoTime() - start;
        return built;
    }

    /** The cached routes of one generator, with the values the full check needs. */
    private record Routes(List<Route> routes, List<Grid> grids, boolean direct,
                          int maxLoss, int minMaxVoltage) {

        static Routes of(List<Route> routes, List<Grid> grids) {
            boolean direct = false;
            int maxLoss = 0;
            int minMaxVoltage = Integer.MAX_VALUE;
            for (Route route : routes) {
                direct |= route.grid == null;
                maxLoss = Math.max(maxLoss, route.loss);
                minMaxVoltage = Math.min(minMaxVoltage, route.maxVoltage);
            }
            return new Routes(routes, grids, direct, maxLoss, minMaxVoltage);
        }
    }

    /** Offers packets from a generator to every sink it reaches; returns the packets accepted. */
    public int send(ServerLevel level, BlockPos source, int voltage, int packets) {
        Routes all = routesOf(level, source);
        // While any grid is still being scanned, nothing is offered.
        if (all == null) return 0;
        List<Route> sourceRoutes = all.routes;
        long tick = level.getGameTime();
        if (refusedTick != tick) {
            refused.clear();
            refusedTick = tick;
        }
        // Every grid this generator reaches has already refused this packet size this tick.
        if (allFull(all, voltage, tick)) {
            return 0;
        }
        int sent = 0;
        // The loop stops as soon as the requested packets have been accepted.
        for (int r = 0; r < sourceRoutes.size() && sent < packets; r++) {
            Route route = sourceRoutes.get(r);
            EnergySink sink = route.target();
            if (sink instanceof BlockEntity entity && entity.isRemoved()) {
                // The machine was replaced: use whatever sink now stands at that position.
                if (!level.isLoaded(route.sink)
                        || !(level.getBlockEntity(route.sink) instanceof EnergySink current)) {
                    continue;
                }
                // Keep the new sink in the cached route.
                sink = current;
                // sourceRoutes is the cached list itself, so the new sink is kept for later ticks
                // too.
                sourceRoutes.set(r, new Route(route.sink, current, route.loss, route.maxVoltage, route.grid, route.path, route.storage));
            }
            if (voltage > route.maxVoltage) {
                // Too high a voltage for a cable on the path: every cable rated below it burns.
                if (TechyConfig.cableBurning()) {
                    for (int node : route.path) {
                        CableBlock cable = route.grid.cables.get(node);
                        if (cable.type.tier.voltage < voltage) {
                            burn(level, BlockPos.of(route.grid.positions.getLong(node)), cable);
                        }
                    }
                    // Once cables burn, the call ends with what was sent so far. burn invalidates
                    // the spot, so the next send routes again.
                    return sent;
                }
                // With burning off, a route above its voltage limit is only skipped.
                continue;
            }
            // For example, 32 V over a route with loss 5 delivers 27 EU per packet. A loss equal
            // to or above the voltage delivers nothing.
            int euPerPacket = voltage - route.loss;
            if (euPerPacket <= 0) {
                continue;
            }
            Integer refusedAt = refused.get(sink);
            // A sink that refused a packet this tick is not offered one of the same size or larger
            // again. merge keeps the smallest refused size.
            if (refusedAt != null && euPerPacket >= refusedAt) {
                continue;
            }
            offers++;
            int accepted = sink.acceptPackets(voltage, packets - sent, euPerPacket);
            if (accepted <= 0) {
                refused.merge(sink, euPerPacket, Math::min);
                continue;
            }
            sent += accepted;
            Grid grid = route.grid();
            if (grid != null) {
                // Amp counts are reset lazily, on the first accepted packet of a tick. They add up
                // over every generator sending through this grid in that tick.
                if (grid.ampsTick != tick) {
                    java.util.Arrays.fill(grid.amps, 0);
                    grid.ampsTick = tick;
                }
                for (int node : route.path) {
                    int amps = grid.amps[node] += accepted;
                    CableBlock cable = grid.cables.get(node);
                    if (!cable.insulated) {
                        // A bare wire is marked live for the tick it carried current.
                        liveWires(level).mark(grid.positions.getLong(node), tick);
                    }
                    if (amps > cable.maxAmps() && TechyConfig.cableBurning()) {
                        burn(level, BlockPos.of(grid.positions.getLong(node)), cable);
                    }
                }
            }
        }
        // Grids are checked only when nothing was accepted and no sink is fed directly; a direct
        // sink belongs to no grid that could be marked.
        if (sent == 0 && !all.direct) {
            for (Grid grid : all.grids) checkFull(grid, tick);
        }
        return sent;
    }

    private LiveWires.Marks liveWires(ServerLevel level) {
        LiveWires.Marks marks = liveWires;
        if (marks == null) liveWires = marks = LiveWires.marks(level);
        return marks;
    }

    /** The live wire marks, looked up once and kept. */
    private LiveWires.@Nullable Marks liveWires;

    private static boolean allFull(Routes all, int voltage, long tick) {
        // A voltage above some route's limit must still reach the burning path, and a direct sink
        // lies outside every grid, so neither case takes the short cut.
        if (all.direct || all.grids.isEmpty() || voltage > all.minMaxVoltage) return false;
        // The smallest EU per packet any route delivers.
        int least = voltage - all.maxLoss;
        for (int i = 0; i < all.grids.size(); i++) {
            Grid grid = all.grids.get(i);
            // fullEu is the largest of the smallest sizes each sink refused, so a packet at least
            // that large is refused by every sink. If sinks refused 20 and 25, fullEu is 25: a
            // smallest delivery of 27 skips the call, but 22 does not. A changed sink count makes
            // the mark stale.
            if (grid.fullTick != tick
                    || grid.fullSinks != grid.sinks.size()
                    || least < grid.fullEu) return false;
        }
        return true;
    }

    /**
     * Marks a grid full for this tick once every sink on it has refused a packet, keeping the
     * largest of the refused packet sizes.
     */
    private void checkFull(Grid grid, long tick) {
        if (grid.fullTick == tick) return;
        // Within one tick, refused only gains entries. An unchanged size means no new sink has
        // refused since the last check.
        if (grid.checkedTick == tick && grid.checkedRefused == refused.size()) return;
        grid.checkedTick = tick;
        grid.checkedRefused = refused.size();
        // A grid with no sinks ends with MIN_VALUE and is marked full, so every packet size counts
        // as refused there.
        int most = Integer.MIN_VALUE;
        for (int i = 0; i < grid.sinks.size(); i++) {
            Integer at = refused.get(grid.sinks.get(i).sink);
            // A single sink that has not refused keeps the grid from being marked full.
            if (at == null) return;
            most = Math.max(most, at);
        }
        grid.fullTick = tick;
        grid.fullEu = most;
        grid.fullSinks = grid.sinks.size();
    }

    public record Exposure(boolean connected, int maxVoltage, boolean cablesWouldBurn) {}

    /**
     * Which generators reach a sink, the highest voltage that would arrive, and whether a
     * cable on the way would burn.
     */
    public Exposure exposure(ServerLevel level, BlockPos sinkPos) {
        repair(level);
        Set<BlockPos> sources = new LinkedHashSet<>();
        for (Direction direction : DIRECTIONS) {
            BlockPos next = sinkPos.relative(direction);
            List<CableBlock> cables = cablesAt(level, next);
            for (CableBlock cable : cables) {
                Grid grid = gridFor(level, next, cable);
                if (grid == null) {
                    continue;
                }
                for (long pos : grid.sources) {
                    BlockPos at = BlockPos.of(pos);
                    if (!at.equals(sinkPos)) sources.add(at);
                }
            }
            if (cables.isEmpty() && level.getBlockEntity(next) instanceof EnergySource) {
                sources.add(next);
            }
        }
        int max = 0;
        boolean burn = false;
        for (BlockPos source : sources) {
            // A source listed by a grid may have gone since the scan.
            if (!(level.getBlockEntity(source) instanceof EnergySource emitter)) {
                continue;
            }
            List<Route> found = routesFrom(level, source);
            if (found == null) {
                continue;
            }
            for (Route route : found) {
                if (!route.sink.equals(sinkPos)) {
                    continue;
                }
                int voltage = emitter.outputVoltage();
                // A voltage above the route's limit counts only toward burning, never toward the
                // voltage that arrives.
                if (voltage > route.maxVoltage) {
                    burn |= TechyConfig.cableBurning();
                } else {
                    max = Math.max(max, voltage);
                }
            }
        }
        // connected is true whenever a source was found, even if none of its routes is ready yet.
        return new Exposure(!sources.isEmpty(), max, burn);
    }

    private static void burn(ServerLevel level, BlockPos pos, CableBlock cable) {
        if (!level.isLoaded(pos)) {
            return;
        }
        // A cable shared by several routes may be burned more than once in one call; only the
        // first call removes it.
        if (!Conduits.at(level, pos).contains(cable)) {
            return;
        }
        Conduits.remove(level, pos, cable);
        level.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.8f, 1.6f);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, pos.getX() + 0.5, pos.getY() + 0.5,
                pos.getZ() + 0.5, 8, 0.2, 0.2, 0.2, 0.01);
        // This forgets the routes and grids that touch the spot, so they are found again.
        invalidate(level, pos);
    }

    private EnergyNet() {}
}
