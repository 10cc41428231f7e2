package com.belvatix.block;

import com.belvatix.conduit.Conduits;
import com.belvatix.conduit.PipeCovers;
import com.belvatix.conduit.PipeSides;
import com.belvatix.cover.Cover;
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
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.DelegatingResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jspecify.annotations.Nullable;

/**
 * Where item pipes can send things, and in what order.
 *
 * Pipe grids are found lazily by a breadth-first walk that is spread over ticks under a
 * time budget; routes from a pipe to every reachable inventory are then priced with a
 * shortest-path search and cached per grid until something at or beside the grid changes.
 */
public final class ItemRoutes {
    private static final long BUDGET_NANOS = 2_000_000L; // ~2 ms of each 50 ms tick
    private static final int MIN_SCAN_NODES = 256; // nodes walked per scan even without budget
    private static final int SMALL_GRID = 512; // grids up to this size are routed even without budget
    /** Finished grids are rebuilt after this many ticks, plus a per-position spread. */
    private static final int RECHECK_TICKS = 20 * 60;

    private static final Direction[] DIRECTIONS = Direction.values();

    /**
     * The weak keys let a level's routes go when the level is collected, even if unload was not
     * called.
     */
    private static final Map<Level, ItemRoutes> ALL = new WeakHashMap<>();

    /** A place items could go, with what is needed to ask it. */
    record Target(
            BlockCapabilityCache<ResourceHandler<ItemResource>, @Nullable Direction> handler,
            int[] path, // grid nodes, in order, from the starting pipe to the one beside the target
            int cost, // sum of the routing costs along the path
            @Nullable Cover cover) {
    }

    /**
     * Every target reachable from one pipe and entry side, nearest first. Cached in the
     * grid and thrown away when the grid's outlets change.
     */
    static final class Routes {
        final Grid grid;
        final List<Target> targets;
        final boolean roundRobin;
        int next; // the rotation
        long second = -1;

        Routes(Grid grid, List<Target> targets, boolean roundRobin) {
            this.grid = grid;
            this.targets = targets;
            this.roundRobin = roundRobin;
        }
    }

    /** A block beside a pipe that items can be handed to through that face. */
    private record Outlet(int node, BlockPos pos, Direction side,
    BlockCapabilityCache<ResourceHandler<ItemResource>, @Nullable Direction> cache,
            @Nullable Cover cover) {
    }

    /**
     * A connected set of compatible item pipes. Indexed by position as well as node, because
     * the walk asks for every neighbor whether it is already part of the grid.
     */
    static final class Grid {
        final LongArrayList positions = new LongArrayList();
        final List<ItemPipeBlock> pipes = new ArrayList<>();
        // Per-node throughput counters; kept with the grid, so clearing the routes keeps them.
        final List<ItemPipeTraffic> traffic = new ArrayList<>();
        final Long2IntOpenHashMap index = new Long2IntOpenHashMap();
        final IntArrayFIFOQueue open = new IntArrayFIFOQueue(); // nodes with neighbors not yet walked
        final IntArrayList edgeFrom = new IntArrayList();
        final IntArrayList edgeTo = new IntArrayList();
        final List<Outlet> outlets = new ArrayList<>();
        final LongOpenHashSet waitingChunks = new LongOpenHashSet(); // unloaded chunks the walk ran into
        final LongOpenHashSet chunks = new LongOpenHashSet(); // chunks the grid and its outlets stand in
        final Long2ObjectOpenHashMap<Routes> routes = new Long2ObjectOpenHashMap<>();
        int[] adjacencyStart, adjacency; // the edges, packed once the walk is done
        boolean done, dropped;
        final long builtAt;

        Grid(long builtAt) {
            this.builtAt = builtAt;
            // -1 marks a position that is not in this grid. Scan and routing both test for it.
            index.defaultReturnValue(-1);
        }

        ItemPipeBlock pipe(int node) {
            return pipes.get(node);
        }

        ItemPipeTraffic traffic(int node) {
            return traffic.get(node);
        }

        void finish() {
            int nodes = positions.size();
            // Builds a compressed adjacency table. Each edge is counted one slot after its source
            // node, and the prefix sums turn those counts into start offsets. Node n's neighbors
            // are then adjacency[adjacencyStart[n]] up to, but not including,
            // adjacency[adjacencyStart[n + 1]]. For example, edges 0→1, 1→0 and 1→2 give [0, 1, 3,
            // 3].
            adjacencyStart = new int[nodes + 1];
            for (int i = 0; i < edgeFrom.size(); i++) adjacencyStart[edgeFrom.getInt(i) + 1]++;
            for (int i = 0; i < nodes; i++) adjacencyStart[i + 1] += adjacencyStart[i];
            adjacency = new int[edgeFrom.size()];
            // Per-node write cursors that start at each node's offset. The last slot of
            // adjacencyStart is not copied because no node starts there.
            int[] fill = Arrays.copyOf(adjacencyStart, nodes);
            for (int i = 0; i < edgeFrom.size(); i++)
                adjacency[fill[edgeFrom.getInt(i)]++] = edgeTo.getInt(i);
            done = true;
        }
    }

    private final Long2ObjectOpenHashMap<Grid> gridsAt = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectOpenHashMap<List<Grid>> gridsWaiting = new Long2ObjectOpenHashMap<>();
    private final LongOpenHashSet changedSpots = new LongOpenHashSet();
    private final ChunkIndex<Grid> gridsByChunk = new ChunkIndex<>();

    private long budgetTick = -1, budgetLeft;
    private long gridsBuilt;

    static ItemRoutes get(Level level) {
        return ALL.computeIfAbsent(level, l -> new ItemRoutes());
    }

    public static void unload(Level level) {
        ALL.remove(level);
    }

    /** Something changed at this position; grids at or beside it are repaired on the next lookup. */
    public static void invalidate(Level level, BlockPos pos) {
        if (level instanceof ServerLevel server) ItemPipeModes.forgetIfGone(server, pos);
        if (level instanceof ServerLevel server) PipeSides.forgetIfGone(server, pos);
        ItemRoutes routes = ALL.get(level);
        if (routes != null) routes.changedSpots.add(pos.asLong());
    }

    /** Called as a chunk leaves memory; drops every grid standing in it. */
    public static void chunkUnloaded(Level level, ChunkPos pos) {
        ItemRoutes routes = ALL.get(level);
        if (routes == null) return;
        // The list is copied because drop edits gridsByChunk while this loop runs.
        for (var grid : List.copyOf(routes.gridsByChunk.take(pos.pack()))) routes.drop(grid);
    }

    /** Is a grid holding this position? */
    public static boolean knows(Level level, BlockPos pos) {
        ItemRoutes routes = ALL.get(level);
        return routes != null && routes.gridsAt.containsKey(pos.asLong());
    }

    public static int indexed(Level level) {
        ItemRoutes routes = ALL.get(level);
        return routes == null ? 0 : routes.gridsByChunk.size();
    }

    public static void chunkLoaded(Level level, ChunkPos pos) {
        ItemRoutes routes = ALL.get(level);
        if (routes == null) return;
        var grids = routes.gridsWaiting.remove(pos.pack());
        if (grids == null) return;
        // Grids that ran into this chunk while it was unloaded are incomplete; drop them to be rebuilt.
        for (var grid : List.copyOf(grids)) routes.drop(grid);
    }

    void resetBudget() {
        // Game time is never -1, so the next budget() call refills.
        budgetTick = -1;
    }

    /** Uses up the rest of this tick's budget, so no further grid work is done this tick. */
    public static void spendBudget(ServerLevel level) {
        ItemRoutes routes = get(level);
        // Marking this tick as refilled stops budget() from restoring the full amount before the
        // next tick.
        routes.budgetTick = level.getGameTime();
        routes.budgetLeft = 0L;
    }

    /** Whether the routes from this pipe are available now. */
    public static boolean routesReady(ServerLevel level, BlockPos pipe, @Nullable Direction entry) {
        return get(level).from(level, pipe, entry) != null;
    }

    private long budget(ServerLevel level) {
        long now = level.getGameTime();
        // The budget is refilled once per game tick. Callers subtract their time afterwards, so it
        // can go below zero, and checks use <= 0.
        if (budgetTick != now) {
            budgetTick = now;
            budgetLeft = BUDGET_NANOS;
        }
        return budgetLeft;
    }

    private void drop(Grid grid) {
        if (grid.dropped) return;
        grid.dropped = true;
        gridsByChunk.remove(grid, grid.chunks);
        for (int node = 0; node < grid.positions.size(); node++) {
            long pos = grid.positions.getLong(node);
            // A position may already belong to a newer grid that claimed it. Only entries still
            // pointing at this grid are removed.
            if (gridsAt.get(pos) == grid) gridsAt.remove(pos);
        }
        for (var it = grid.waitingChunks.iterator(); it.hasNext(); ) {
            long chunk = it.next();
            var bucket = gridsWaiting.get(chunk);
            if (bucket != null && bucket.remove(grid) && bucket.isEmpty()) gridsWaiting.remove(chunk);
        }
    }

    /** Applies pending changes to the grids at or beside the changed positions. */
    private void repair(ServerLevel level) {
        if (changedSpots.isEmpty()) return;
        long[] spots = changedSpots.toLongArray();
        changedSpots.clear();
        for (long spot : spots) {
            Grid here = gridsAt.get(spot);
            BlockPos pos = BlockPos.of(spot);
            boolean pipeNow = level.isLoaded(pos) && Conduits.inGroup(level, pos, ItemPipeBlock.class) != null;
            // A pipe of a built grid changed: rebuild that grid.
            if (here != null) {
                drop(here);
                continue;
            }
            // Not part of a grid: a new pipe joins the neighbors, anything else may add or remove an outlet.
            for (Direction direction : DIRECTIONS) {
                Grid beside = gridsAt.get(BlockPos.offset(spot, direction));
                if (beside == null || beside.dropped) continue;
                if (pipeNow) drop(beside);
                else {
                    int node = beside.index.get(BlockPos.offset(spot, direction));
                    // The pipe beside the spot must be loaded before its face mode can be read.
                    if (!level.isLoaded(BlockPos.of(BlockPos.offset(spot, direction)))) continue;
                    Direction side = direction;
                    boolean had = beside.outlets.stream()
                            .anyMatch(o -> o.pos.equals(pos) && o.node == node);
                    boolean has = level.isLoaded(pos) && !Conduits.isConduitSpace(level, pos) &&
                            level.getCapability(Capabilities.Item.BLOCK, pos, side) != null &&
                            PipeSides.mode(level, BlockPos.of(BlockPos.offset(spot, direction)), beside.pipes.get(node),
                                    direction.getOpposite()).givesOut();
                    // Only a change in whether this block is an outlet for this pipe touches the
                    // grid. Then every cached route is cleared, while traffic counters stay.
                    if (had == has) continue;
                    beside.outlets.removeIf(o -> o.pos.equals(pos) && o.node == node);
                    // The outlet's chunk is indexed, so that unloading it drops this grid.
                    // Removing an outlet leaves its chunk indexed.
                    if (has) gridsByChunk.add(pos.asLong(), beside, beside.chunks);
                    if (has)
                        beside.outlets.add(new Outlet(node, pos, side, BlockCapabilityCache.create(Capabilities.Item.BLOCK,
                                level, pos, side),
                                PipeCovers.at(level, BlockPos.of(BlockPos.offset(spot, direction)),
                                        beside.pipes.get(node), direction.getOpposite())));
                    beside.routes.clear();
                }
            }
        }
    }

    /** The pipe's grid, finished, or null if there was not budget to know it this tick. */
    private @Nullable Grid gridFor(ServerLevel level, BlockPos pos, ItemPipeBlock pipe) {
        long key = pos.asLong();
        Grid grid = gridsAt.get(key);
        // The low 8 bits of the asking pipe's position add 0 to 255 ticks. A finished grid is
        // therefore rebuilt after 1200 to 1455 ticks, and grids built in the same tick do not all
        // expire together.
        if (grid != null && grid.done && level.getGameTime() - grid.builtAt > RECHECK_TICKS + (key & 0xFF)) {
            drop(grid);
            grid = null;
        }
        if (grid == null) {
            grid = new Grid(level.getGameTime());
            addNode(grid, key, pipe);
            gridsBuilt++;
        }
        // An unfinished grid goes on walking on every lookup, until its queue of open nodes is
        // empty.
        if (!grid.done) scan(level, grid);
        return grid.done ? grid : null;
    }

    private int addNode(Grid grid, long pos, ItemPipeBlock pipe) {
        int node = grid.positions.size();
        grid.positions.add(pos);
        grid.pipes.add(pipe);
        grid.traffic.add(new ItemPipeTraffic());
        grid.index.put(pos, node);
        grid.open.enqueue(node);
        gridsAt.put(pos, grid);
        gridsByChunk.add(pos, grid, grid.chunks);
        return node;
    }

    private void scan(ServerLevel level, Grid grid) {
        // This is read once, at the start of the scan. Time spent during the scan only shortens it
        // through budgetLeft.
        boolean overBudget = budget(level) <= 0;
        long start = System.nanoTime();
        BlockPos.MutableBlockPos next = new BlockPos.MutableBlockPos();
        LevelChunk chunk = null;
        long chunkKey = Long.MIN_VALUE;
        int steps = 0;
        // The first 256 nodes are always walked. After that, the walk goes on only if there was
        // budget when the scan began. The clock is read only on every 64th step, so a scan can
        // overrun its budget by up to 63 nodes.
        while (!grid.open.isEmpty() && (++steps <= MIN_SCAN_NODES
                || (overBudget ? false : (steps & 63) != 0 || System.nanoTime() - start <= budgetLeft))) {
            int node = grid.open.dequeueInt();
            BlockPos here = BlockPos.of(grid.positions.getLong(node));
            for (Direction face : DIRECTIONS) {
                next.setWithOffset(here, face);
                long nextChunk = ChunkPos.pack(next.getX() >> 4, next.getZ() >> 4);
                // Neighbors usually share a chunk, so the chunk is looked up again only when the
                // chunk key changes.
                if (nextChunk != chunkKey) {
                    chunkKey = nextChunk;
                    chunk = level.getChunkSource().getChunkNow(next.getX() >> 4, next.getZ() >> 4);
                }
                // Unloaded chunks are not loaded. Each one is recorded once per grid, so that
                // chunkLoaded can drop the grid and have it rebuilt. The walk itself still
                // finishes without that chunk.
                if (chunk == null) {
                    if (grid.waitingChunks.add(nextChunk))
                        gridsWaiting.computeIfAbsent(nextChunk, k -> new ArrayList<>(1)).add(grid);
                    continue;
                }
                long nextKey = next.asLong();
                BlockState state = chunk.getBlockState(next);
                Block block = state.getBlock();
                ItemPipeBlock pipe = null;
                PipeSides.Mode mode = PipeSides.mode(level, here, grid.pipes.get(node), face);
                if (mode == PipeSides.Mode.CLOSED) continue;
                if (block instanceof ItemPipeBlock single) {
                    pipe = single;
                } else if (block instanceof ConduitBundleBlock) {
                    // Only join a bundle's item pipe if it is compatible with this one.
                    if (Conduits.inGroup(level, next, ItemPipeBlock.class) instanceof ItemPipeBlock inBundle &&
                            Conduits.compatible(level, here, next, ItemPipeBlock.class))
                        pipe = inBundle;
                } else if (Conduits.isConduit(block) || state.isAir()) {
                    // Other conduits and air: nothing to connect to.
                } else if (mode.givesOut() && level.getCapability(Capabilities.Item.BLOCK, next,
                        face.getOpposite()) != null) {
                    BlockPos at = next.immutable();
                    gridsByChunk.add(at.asLong(), grid, grid.chunks);
                    if (grid.outlets.stream().noneMatch(o -> o.pos.equals(at) && o.node == node))
                        grid.outlets.add(new Outlet(node, at, face.getOpposite(), BlockCapabilityCache.create(
                            Capabilities.Item.BLOCK, level, at, face.getOpposite()),
                            PipeCovers.at(level, here, grid.pipes.get(node), face)));
                }
                // A pipe is joined only if its own face back toward this node is not closed. Each
                // edge is one-way, from the node being walked. Every node is dequeued once, so no
                // edge is added twice.
                if (pipe == null || PipeSides.closed(level, next, pipe, face.getOpposite())) continue;
                int other = grid.index.get(nextKey);
                if (other < 0) {
                    Grid elsewhere = gridsAt.get(nextKey);
                    // Each pipe belongs to one grid. A grid that already held this pipe is
                    // dropped, and this walk takes the pipe over.
                    if (elsewhere != null && elsewhere != grid) drop(elsewhere);
                    other = addNode(grid, nextKey, pipe);
                }
                grid.edgeFrom.add(node);
                grid.edgeTo.add(other);
            }
        }
        budgetLeft -= System.nanoTime() - start;
        if (grid.open.isEmpty()) grid.finish();
    }

    /** The cached {@link Routes} from this pipe and entry side, or null if they are not ready yet. */
    @Nullable Routes from(ServerLevel level, BlockPos pipe, @Nullable Direction entry) {
        repair(level);
        if (!(Conduits.inGroup(level, pipe, ItemPipeBlock.class) instanceof ItemPipeBlock first)) return null;
        Grid grid = gridFor(level, pipe, first);
        if (grid == null) return null;
        // Seven keys per pipe: 0 to 5 for an entry side, and 6 for no entry. For a pipe packed as
        // p, entry null gives 7p + 6.
        long key = pipe.asLong() * 7 + (entry == null ? 6 : entry.ordinal());
        Routes known = grid.routes.get(key);
        if (known != null) return known;
        // Grids of up to 512 pipes are routed even with no budget left. Larger ones wait for a
        // later tick.
        if (budget(level) <= 0 && grid.positions.size() > SMALL_GRID) return null;
        // Cheapest path to every pipe; the pipe the items came from is never walked through.
        long start = System.nanoTime();
        int startNode = grid.index.get(pipe.asLong());
        BlockPos sender = entry == null ? null : pipe.relative(entry);
        int nodes = grid.positions.size();
        int[] dist = new int[nodes], parent = new int[nodes];
        Arrays.fill(dist, Integer.MAX_VALUE);
        dist[startNode] = 0;
        parent[startNode] = -1;
        LongHeapPriorityQueue queue = new LongHeapPriorityQueue(); // (distance << 32) | node
        // The distance sits in the high 32 bits, so the heap orders by cost. The start is queued
        // as plain startNode, which means distance 0.
        queue.enqueue(startNode);
        while (!queue.isEmpty()) {
            long value = queue.dequeueLong();
            int node = (int) value, cost = (int) (value >>> 32);
            // A node can be queued more than once. An entry dearer than the best distance already
            // found is stale and is skipped.
            if (cost > dist[node]) continue;
            for (int e = grid.adjacencyStart[node]; e < grid.adjacencyStart[node + 1]; e++) {
                int other = grid.adjacency[e];
                // The pipe the items came from is never entered, so no route leads back through
                // it.
                if (sender != null && grid.positions.getLong(other) == sender.asLong()) continue;
                // Entering a node costs that pipe's routing cost, and the start costs nothing. For
                // example, start → A (cost 2) → B (cost 1) gives B a distance of 3.
                int through = cost + grid.pipe(other).routingCost(); 
                if (through >= dist[other]) continue;
                dist[other] = through;
                parent[other] = node;
                queue.enqueue(((long) through << 32) | other);
            }
        }
        List<Target> targets = new ArrayList<>();
        for (Outlet outlet : grid.outlets) {
            if (dist[outlet.node] == Integer.MAX_VALUE || outlet.pos.equals(sender)) continue;
            IntArrayList path = new IntArrayList();
            // The path is collected from the outlet's pipe back to the start, where parent is -1.
            // It is then reversed so the start comes first. For example, [5, 2, 0] becomes [0, 2,
            // 5].
            for (int at = outlet.node; at >= 0; at = parent[at]) path.add(at); // [outlet's pipe, ..., start]
            int[] entryFirst = path.toIntArray();
            for (int swap = 0, j = path.size() - 1; swap < j; swap++, j--) {
                int temp = entryFirst[swap];
                entryFirst[swap] = entryFirst[j];
                entryFirst[j] = temp;
            }
            targets.add(new Target(outlet.cache, entryFirst, dist[outlet.node], outlet.cover));
        }
        // List sorting is stable, so targets of equal cost keep the order in which their outlets
        // were found.
        targets.sort((a, b) -> Integer.compare(a.cost, b.cost));
        // The round-robin setting is read once, here, and is cached with these routes.
        Routes routes = new Routes(grid, targets, ItemPipeModes.isRoundRobin(level, pipe));
        grid.routes.put(key, routes);
        budgetLeft -= System.nanoTime() - start;
        return routes;
    }

    /** How many grids this level has started building. */
    public static long gridsBuilt(Level level) {
        return get(level).gridsBuilt;
    }

    /**
     * The inventories reachable from this pipe, nearest first, each wrapped so that it
     * only allows extraction limited by the covers and the pipes' throughput.
     *
     * Null means "this pipe's routes are not built yet; ask again". An empty list means
     * nothing is reachable.
     */
    public static @Nullable List<ResourceHandler<ItemResource>> inventories(ServerLevel level, BlockPos pipe,
                                                                            @Nullable Direction entry, BlockPos except) {
        Routes found = get(level).from(level, pipe, entry);
        if (found == null) return null;
        List<ResourceHandler<ItemResource>> handlers = new ArrayList<>(found.targets.size());
        for (Target target : found.targets) {
            ResourceHandler<ItemResource> handler = target.handler.getCapability();
            // Inventories that are gone, or at the excluded position, are skipped on each call,
            // without rebuilding the routes.
            if (handler == null || target.handler.pos().equals(except)) continue;
            handlers.add(pulledThrough(level, found, target, handler));
        }
        return handlers;
    }

    /**
     * Wraps a target's handler: inserting is refused, and extracting is limited by the
     * target's cover and by the capacity left in every pipe along its path, which is then
     * charged with what was taken.
     */
    private static ResourceHandler<ItemResource> pulledThrough(ServerLevel level, Routes routes, Target target, ResourceHandler<ItemResource> handler) {
        return new DelegatingResourceHandler<>(handler) {
            @Override
            public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
                // Routes only pull items out, so insertion is always refused.
                return 0;
            }

            @Override
            public int insert(ItemResource resource, int amount, TransactionContext transaction) {
                return 0;
            }

            @Override
            public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
                if (resource.isEmpty() || !PipeCovers.allows(target.cover, resource)) return 0;
                int room = amount;
                // Every pipe on the path, including the starting one, must have room. For example,
                // asking for 64 through pipes with 32 and 16 left asks the handler for 16.
                for (int node : target.path)
                    room = Math.min(room, routes.grid.traffic(node)
                            .left(level, routes.grid.pipe(node).itemsPerSecond()));
                if (room <= 0) return 0;
                int got = super.extract(index, resource, room, transaction);
                // Each pipe is charged only with what was actually taken, inside the same
                // transaction.
                if (got > 0) for (int node : target.path)
                    routes.grid.traffic(node).use(level, got, transaction);
                return got;
            }

            @Override
            public int extract(ItemResource resource, int amount, TransactionContext transaction) {
                int got = 0;
                // Matching slots are drained one by one. Each slot gets its own throughput check,
                // and the loop stops once the amount is reached.
                for (int index = 0; index < size() && got < amount; index++) {
                    if (getResource(index).equals(resource))
                        got += extract(index, resource, amount - got, transaction);
                }
                return got;
            }
        };
    }

    /**
     * How many targets this pipe reaches by items, or {@code -1} if its routes could not
     * be built within 200 attempts.
     */
    public static int reachable(ServerLevel level, BlockPos pipe, @Nullable Direction entry) {
        ItemRoutes routes = get(level);
        Routes found = null;
        for (int tries = 0; tries < 200 && found == null; tries++) {
            // Each attempt gets a fresh budget. An unfinished walk keeps its progress between
            // attempts, so a large grid is built across several tries.
            routes.resetBudget();
            found = routes.from(level, pipe, entry);
        }
        return found == null ? -1 : found.targets.size();
    }
}
