package com.belvatix.fluid;

import com.belvatix.TechyConfig;
import com.belvatix.block.ConduitBundleBlock;
import com.belvatix.block.FluidPipeBlock;
import com.belvatix.block.FluidPipeBlock.Hazard;
import com.belvatix.blockentity.ConduitBundleBlockEntity;
import com.belvatix.blockentity.FluidPipeBlockEntity;
import com.belvatix.conduit.Conduits;
import com.belvatix.conduit.PipeCovers;
import com.belvatix.conduit.PipeSides;
import com.belvatix.cover.Cover;
import com.belvatix.lib.util.ChunkIndex;

import it.unimi.dsi.fastutil.ints.IntArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jspecify.annotations.Nullable;

/** The grid of pipes connected by one type, spreading fluid between the machines at its ends, cached and kept up to date as the world changes. */
public final class FluidNet {
    /** A machine side a grid fills, with its cached fluid capability and the cover on the pipe side facing it. */
    private record Target(BlockPos pos, Direction side,
            BlockCapabilityCache<ResourceHandler<FluidResource>, @Nullable Direction> handler, @Nullable Cover cover) {
        /**
         * Used for direct and channel targets, which have no pipe cover.
         */
        static Target of(ServerLevel level, BlockPos pos, Direction side) {
            return new Target(pos, side, BlockCapabilityCache.create(Capabilities.Fluid.BLOCK, level, pos, side), null);
        }

        /**
         * The cover is read from the pipe at pos.relative(side), on its side facing the target.
         */
        static Target of(ServerLevel level, BlockPos pos, Direction side, @Nullable Block pipe) {
            return new Target(pos, side, BlockCapabilityCache.create(Capabilities.Fluid.BLOCK, level, pos, side),
                    pipe == null ? null : PipeCovers.at(level, pos.relative(side), pipe, side.getOpposite()));
        }
    }

    /** The group of a grid running through one channel of multi-channel pipes of one type and channel count. */
    public record Channel(PipeType type, int channels, int channel) { }

    /**
     * One flood-filled network: nodes with their pipes, the endpoints it fills, the chunks it
     * waits on, and its scan queue while still growing.
     */
    private static final class Grid {
        final Object group;
        final LongArrayList positions = new LongArrayList();
        final List<FluidPipeBlock> pipes = new ArrayList<>();
        final Long2IntOpenHashMap index = new Long2IntOpenHashMap();
        final List<Target> targets = new ArrayList<>();
        final LongOpenHashSet waitingChunks = new LongOpenHashSet();
        final LongOpenHashSet chunks = new LongOpenHashSet();
        final IntArrayFIFOQueue open = new IntArrayFIFOQueue();
        final Map<Fluid, FluidPipeBlock.Hazard> hazards = new HashMap<>();
        final long builtAt;
        /**
         * Starts at the maximum so the first pipe's rate always wins the min.
         */
        int mbPerTick = Integer.MAX_VALUE;
        boolean done, dropped;
        int showCursor;
        long shownTick = -1, budgetTick = -1, usedThisTick;
        /** Snapshot support for this grid's throughput budget, so a transaction that gets rolled back hasn't spent any. */
        final SnapshotJournal<long[]> budget = new SnapshotJournal<>() {
            // A snapshot holds the budget tick and the amount used in it.
            @Override protected long[] createSnapshot() { return new long[]{ budgetTick, usedThisTick }; }
            @Override protected void revertToSnapshot(long[] snapshot) { budgetTick = snapshot[0]; usedThisTick = snapshot[1]; }
        };

        Grid(Object group, long now) {
            this.group = group;
            this.builtAt = now;
            // Spots that aren't nodes read as -1, which the code tests with < 0 and >= 0.
            this.index.defaultReturnValue(-1);
        }

        Hazard hazard(Fluid fluid) {
            // Hazard is cached per fluid and read from the first pipe. An empty grid counts as
            // harmless.
            return hazards.computeIfAbsent(fluid, f -> pipes.isEmpty() ? Hazard.NONE : pipes.getFirst().hazard(f));
        }

        /** Whether this grid can carry the fluid at all – hazardous fluids get rejected when the config turns pipe hazards off. */
        boolean carries(Fluid fluid) {
            Hazard hazard = hazard(fluid);
            // Harmless and leaking fluids are always carried. Other hazards are carried only when
            // pipe hazards are on.
            return hazard == Hazard.NONE || hazard == Hazard.LEAKS || TechyConfig.pipeHazards();
        }
    }

    /**
     * A push's destinations from one position and side: direct neighbors, the grids entered and,
     * per grid, the covers at its entry faces.
     */
    private static final class Source {
        final List<Target> direct;
        final List<Grid> grids;
        final List<List<@Nullable Cover>> entries;
        /** Up to two fluids this source recently failed to push, each resting until a tick, with the cache epoch it was learned in. */
        final @Nullable Fluid[] restFluid = new Fluid[2];
        final long[] restUntil = new long[2], restEpoch = new long[2];

        boolean resting(Fluid fluid, long now, long epoch) {
            for (int i = 0; i < 2; i++)
                if (restFluid[i] == fluid) return now < restUntil[i] && restEpoch[i] == epoch;
            return false;
        }

        void rest(Fluid fluid, long now, long epoch) {
            // A fluid reuses its own slot or an empty one. If both slots hold other fluids, the
            // tick's parity picks which one is evicted.
            int slot = restFluid[0] == fluid || restFluid[0] == null ? 0 : restFluid[1] == fluid || restFluid[1] == null ? 1 : now % 2 == 0 ? 0 : 1;
            restFluid[slot] = fluid;
            restUntil[slot] = now + PUSH_REST;
            restEpoch[slot] = epoch;
        }

        /** Something of this fluid moved, so it stops resting. */
        void wake(Fluid fluid) {
            for (int i = 0; i < 2; i++) if (restFluid[i] == fluid) restFluid[i] = null;
        }

        Source(List<Target> direct, List<Grid> grids, List<List<@Nullable Cover>> entries) { this.direct = direct; this.grids = grids; this.entries = entries; }

        List<Grid> grids() { return grids; }
    }

    /**
     * Two milliseconds per tick, shared by every budgeted scan in this level.
     */
    private static final long BUDGET_NANOS = 2_000_000;
    /** The number of ticks over which the flow indicator sweeps a whole grid. */
    private static final int SHOW_INTERVAL = 10;
    private static final Direction[] DIRECTS = Direction.values();
    /** Ticks a source waits before retrying a fluid it failed to push. */
    static final int PUSH_REST = 10;

    /** One FluidNet per world – pipe networks are independent per dimension. */
    private static final Map<Level, FluidNet> NETS = new java.util.WeakHashMap<>();
    private final Long2ObjectOpenHashMap<Source> sources = new Long2ObjectOpenHashMap<>();
    /**
     * A spot maps to a single Grid, or to a List of grids when several share it.
     */
    private final Long2ObjectOpenHashMap<Object> gridsAt = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectOpenHashMap<List<Grid>> gridsWaiting = new Long2ObjectOpenHashMap<>();
    private final LongOpenHashSet changedSpots = new LongOpenHashSet();
    /** Every grid (under each chunk it touches) and every source (under its position's chunk), so forgetting a chunk forgets what it held. */
    private final ChunkIndex<Grid> gridsByChunk = new ChunkIndex<>();
    private final ChunkIndex<Long> sourcesByChunk = new ChunkIndex<>();
    /** How many grids were flood-filled. */
    private long gridsBuilt;
    /** Bumped whenever cached results might be stale – fluids resting from an older epoch are retried. */
    private long epoch;
    private long budgetTick = -1, budgetLeft;

    public static FluidNet get(ServerLevel level) { return NETS.computeIfAbsent(level, l -> new FluidNet()); }

    /** Forget a level's FluidNet – when its world unloads. */
    public static void unload(Level level) { NETS.remove(level); }

    /**
     * Drop every cached grid and source of the level; the next push rebuilds them.
     * The grid count lives on and the epoch advances.
     */
    public static void invalidate(Level level) {
        var net = NETS.get(level);
        if (net != null) {
            net.sources.clear();
            net.gridsAt.clear();
            net.gridsWaiting.clear();
            net.changedSpots.clear();
            net.gridsByChunk.clear();
            net.sourcesByChunk.clear();
            // A new epoch wakes fluids that were resting on the dropped state.
            net.epoch++;
        }
    }

    /** A block at this position changed – schedule its surroundings for repair at the next push. */
    public static void invalidate(Level level, BlockPos pos) {
        // Stored side modes and hazard state are forgotten if the pipe is gone.
        if (level instanceof ServerLevel server) {
            PipeSides.forgetIfGone(server, pos);
            PipeHazards.forgetIfGone(server, pos);
        }
        var net = NETS.get(level);
        if (net != null) {
            net.changedSpots.add(pos.asLong());
            // Repair waits for the next push. The epoch advances at once, so resting fluids retry.
            net.epoch++;
        }
    }

    /** A chunk unloaded: forget the grids living in it (their waiting spots go with them) and the cached sources in it. */
    public static void chunkUnloaded(Level level, ChunkPos chunk) {
        var net = NETS.get(level);
        if (net == null) return;
        // Copied before dropping, since drop edits the same index.
        var gone = java.util.List.copyOf(net.gridsByChunk.take(chunk.pack()));
        gone.forEach(net::drop);
        // Sources are indexed by their position's own chunk; sources still holding a dropped grid go as well.
        for (var key : java.util.List.copyOf(net.sourcesByChunk.take(chunk.pack()))) net.sources.remove(key.longValue());
        // Sources in other chunks may still hold a grid dropped here.
        if (!gone.isEmpty()) net.sources.values().removeIf(source -> source.grids().stream().anyMatch(grid -> grid.dropped));
    }

    /** Whether the network currently has a grid at this position, without any flood fill. */
    public boolean knows(BlockPos pos) { return gridsAt.containsKey(pos.asLong()); }

    /** How much is being watched. */
    public int indexed() { return gridsByChunk.size() + sourcesByChunk.size() + sources.size(); }

    public static void chunkLoaded(Level level, ChunkPos chunk) {
        var net = NETS.get(level);
        if (net == null) return;
        var waiting = net.gridsWaiting.remove(chunk.pack());
        // Grids that waited on this chunk are dropped so they rebuild with it loaded. The list is
        // copied because drop edits the waiting lists.
        if (waiting != null) for (var grid : java.util.List.copyOf(waiting)) net.drop(grid);
    }

    /** How many grids were flood-filled. */
    public long gridsBuilt() { return gridsBuilt; }

    /** The distinct tanks a push from here reaches, or -1 if its grids couldn't be built; the scan budget is reset before each try. */
    public int reachable(ServerLevel level, BlockPos source, @Nullable Direction only) {
        repair(level);
        Source feeds = null;
        // Up to 200 attempts, with a fresh budget before each build. build returns null while any
        // of its grids is still scanning.
        for (int tries = 0; tries < 200 && feeds == null; tries++, feeds = build(level, source, only)) resetBudget();
        if (feeds == null) return -1;
        var tanks = new java.util.HashSet<BlockPos>();
        for (var target : feeds.direct) tanks.add(target.pos);
        // A grid may reach back to the source's own position, so that one is not counted.
        for (var grid : feeds.grids) for (var target : grid.targets) if (!target.pos.equals(source)) tanks.add(target.pos);
        return tanks.size();
    }

    /** The live cache – one source list per source side being pushed. */
    public int cachedSources() { return sources.size(); }

    /** Lets the next scan spend a fresh budget. */
    public void resetBudget() { budgetTick = -1; }

    /** Marks this tick's scan budget as used up. */
    public void spendBudget(ServerLevel level) { budgetTick = level.getGameTime(); budgetLeft = 0; }

    /**
     * Refills the budget to BUDGET_NANOS on the first call of each tick. resetBudget forces a
     * refill by clearing the tick.
     */
    private long budget(ServerLevel level) {
        long now = level.getGameTime();
        if (budgetTick != now) { budgetTick = now; budgetLeft = BUDGET_NANOS; }
        return budgetLeft;
    }

    /** How many nodes a budgeted scan may always visit before the time budget applies. */
    private static final int MIN_SCAN_NODES = 256;

    /** The age after which a finished grid is rebuilt on its next lookup. */
    private static final int RECHECK_TICKS = 1200;

    private List<Grid> gridsAt(long pos) {
        Object at = gridsAt.get(pos);
        if (at == null) return java.util.List.of();
        if (at instanceof Grid single) return java.util.List.of(single);
        // A snapshot copy: callers drop grids while walking this.
        return java.util.List.copyOf((List<Grid>) at);
    }

    private void link(long pos, Grid grid) {
        // Index the grid under the chunk of every spot it claims.
        gridsByChunk.add(pos, grid, grid.chunks);
        // A second grid on a spot turns the single entry into a two-element list.
        Object at = gridsAt.putIfAbsent(pos, grid);
        if (at == null) return;
        if (at instanceof Grid other) {
            List<Grid> list = new ArrayList<>(2);
            list.add(other);
            list.add(grid);
            gridsAt.put(pos, list);
        } else ((List<Grid>) at).add(grid);
    }

    private void unlink(long pos, Grid grid) {
        Object at = gridsAt.get(pos);
        if (at == grid) gridsAt.remove(pos);
        else if (at instanceof List<?> list && list.remove(grid) && list.size() == 1) gridsAt.put(pos, list.getFirst());
    }

    /** A grid dissolves – its spots forget it, its waiting chunks forget it, and every cached source using it is forgotten. */
    private void drop(Grid grid) {
        // Dropping is idempotent. The dropped flag also tells cached sources still holding this
        // grid that they are stale.
        if (grid.dropped) return;
        grid.dropped = true;
        // A new epoch lets every resting fluid be retried.
        epoch++;
        gridsByChunk.remove(grid, grid.chunks);
        for (int node = 0; node < grid.positions.size(); node++) unlink(grid.positions.getLong(node), grid);
        for (var chunk : grid.waitingChunks) {
            var list = gridsWaiting.get((long) chunk);
            if (list != null && list.remove(grid) && list.isEmpty()) gridsWaiting.remove((long) chunk);
        }
        sources.values().removeIf(source -> source.grids.contains(grid));
    }

    /** Applies the recorded edits: every pending spot forgets its source lists and grids, and neighboring grids recheck their endpoints. */
    private void repair(ServerLevel level) {
        if (changedSpots.isEmpty()) return;
        epoch++;
        // Snapshot and clear first: dropping grids below may record nothing new here, but the set
        // must be empty before work starts.
        long[] spots = changedSpots.toLongArray();
        changedSpots.clear();
        for (long spot : spots) {
            BlockPos pos = BlockPos.of(spot);
            // Every cached source at this spot, for each side and for all sides.
            for (int face = 0; face <= DIRECTS.length; face++) sources.remove(spot * 7 + face);
            // And those of every neighbor, whose direct endpoints may have changed.
            for (var direction : DIRECTS) {
                long beside = BlockPos.offset(spot, direction);
                for (int face = 0; face <= DIRECTS.length; face++) sources.remove(beside * 7 + face);
            }
            // The spot forgets the grids booked on it.
            for (var grid : gridsAt(spot)) drop(grid);
            // Neighboring grids dissolve if a pipe is here now; otherwise each rechecks its endpoint on this face.
            boolean pipeNow = level.isLoaded(pos)
                    && (Conduits.at(level, pos).stream().anyMatch(b -> b instanceof FluidPipeBlock)
                    || level.getBlockState(pos).getBlock() instanceof MultiFluidPipeBlock);
            for (var direction : DIRECTS) {
                long besideKey = BlockPos.offset(spot, direction);
                for (var grid : gridsAt(besideKey)) {
                    // Grids whose spot beside isn't loaded are left untouched.
                    if (grid.dropped || !level.isLoaded(BlockPos.of(besideKey))) continue;
                    if (pipeNow) {
                        drop(grid);
                        continue;
                    }
                    // Did this grid have an endpoint on this face, and should it have one now?
                    Direction side = direction;
                    boolean had = grid.targets.stream().anyMatch(t -> t.pos.equals(pos) && t.side == side);
                    // A channel grid only reaches faces set to its own channel.
                    boolean channelFace = !(grid.group instanceof Channel c) || level.getBlockEntity(BlockPos.of(besideKey)) instanceof MultiFluidPipeBlockEntity multi && multi.channel(direction.getOpposite()) == c.channel();
                    // An endpoint needs a loaded non-conduit block with a fluid capability on this
                    // side, a node of this grid next to it, a matching channel and a pipe face
                    // that gives out.
                    boolean has = level.isLoaded(pos) && !Conduits.isConduitSpace(level, pos)
                            && level.getCapability(Capabilities.Fluid.BLOCK, pos, side) != null
                            && grid.index.get(besideKey) >= 0
                            && channelFace
                            && PipeSides.mode(level, BlockPos.of(besideKey), grid.pipes.get(grid.index.get(besideKey)), direction.getOpposite()).givesOut();
                    if (had != has) {
                        grid.targets.removeIf(t -> t.pos.equals(pos) && t.side == side);
                        if (has) {
                            // Channel grid targets carry no cover. Others read the cover on the
                            // facing pipe side.
                            grid.targets.add(grid.group instanceof Channel ? Target.of(level, pos, side) : Target.of(level, pos, side, grid.pipes.get(grid.index.get(besideKey))));
                            // The new target's chunk is indexed too, so unloading it drops the
                            // grid.
                            gridsByChunk.add(pos.asLong(), grid, grid.chunks);
                        }
                    }
                }
            }
        }
    }

    /** The finished grid of this pipe type at this spot – or null while it's still growing; unless built now, scanning spends this tick's budget. */
    private @Nullable Grid gridFor(ServerLevel level, BlockPos pos, FluidPipeBlock pipe, boolean now) {
        long key = pos.asLong();
        Grid grid = null;
        // A spot may hold several grids of different groups, so only one of this pipe type is
        // taken.
        for (Grid g : gridsAt(key)) if (g.group.equals(pipe.type)) { grid = g; break; }
        // Finished grids are rebuilt after a while, staggered by position, in case a change went unnoticed.
        if (grid != null && grid.done && level.getGameTime() - grid.builtAt > RECHECK_TICKS + (key & 0xFF)) { drop(grid); grid = null; }
        if (grid == null) {
            grid = new Grid(pipe.type, level.getGameTime());
            addNode(grid, key, pipe);
            gridsBuilt++;
        }
        if (!grid.done) scan(level, grid, now);
        // With now set the scan runs to completion, so null only comes back from a budgeted scan
        // that is still going.
        return grid.done ? grid : null;
    }

    private void addNode(Grid grid, long pos, FluidPipeBlock pipe) {
        // A node's index is its position in positions and pipes. index maps spot to that number.
        grid.index.put(pos, grid.positions.size());
        grid.positions.add(pos);
        grid.pipes.add(pipe);
        // A grid's throughput is its slowest pipe's.
        grid.mbPerTick = Math.min(grid.mbPerTick, pipe.mbPerTick());
        grid.open.enqueue(grid.positions.size() - 1);
        link(pos, grid);
    }

    private void scan(ServerLevel level, Grid grid, boolean now) {
        boolean overBudget = !now && budget(level) <= 0;
        long start = System.nanoTime();
        BlockPos.MutableBlockPos next = new BlockPos.MutableBlockPos();
        LevelChunk chunk = null;
        long chunkKey = Long.MIN_VALUE;
        int steps = 0;
        // With now set, the scan runs until the queue empties. Otherwise the first MIN_SCAN_NODES
        // nodes are always visited. Past that, scanning continues only if the budget wasn't spent
        // on entry, and the clock is read every 64 steps against what is left.
        while (!grid.open.isEmpty() && (now || ++steps <= MIN_SCAN_NODES || !overBudget && ((steps & 0x3F) != 0 || System.nanoTime() - start <= budgetLeft))) {
            int node = grid.open.dequeueInt();
            BlockPos here = BlockPos.of(grid.positions.getLong(node));
            for (var direction : DIRECTS) {
                next.setWithOffset(here, direction);
                // Chunk coordinates come from the block coordinates shifted right by 4. The last
                // chunk is reused while neighbors stay in it.
                long nextChunk = ChunkPos.pack(next.getX() >> 4, next.getZ() >> 4);
                if (nextChunk != chunkKey) {
                    chunkKey = nextChunk;
                    // getChunkNow never loads a chunk and gives null if it isn't loaded.
                    chunk = level.getChunkSource().getChunkNow(next.getX() >> 4, next.getZ() >> 4);
                }
                if (chunk == null) {
                    // Each unloaded chunk is registered once per grid. The grid waits in
                    // gridsWaiting so loading that chunk drops it and it is rebuilt across the
                    // boundary. The neighbor is skipped meanwhile.
                    if (grid.waitingChunks.add(nextChunk)) gridsWaiting.computeIfAbsent(nextChunk, k -> new ArrayList<>(1)).add(grid);
                    continue;
                }
                long nextKey = next.asLong();
                BlockState state = chunk.getBlockState(next);
                Block block = state.getBlock();
                if (grid.group instanceof Channel channel) {
                    // A multi-channel grid lives entirely inside itself: through matching channel cores, onto endpoints wired for that channel.
                    scanChannel(level, grid, channel, here, direction, next, nextKey, state);
                    continue;
                }
                // A closed side neither connects to a neighbor nor exposes an endpoint.
                FluidPipeBlock pipe = null;
                PipeSides.Mode face = PipeSides.mode(level, here, grid.pipes.get(node), direction);
                // Nothing passes through a closed side, neither pipe nor endpoint.
                if (face == PipeSides.Mode.CLOSED) continue;
                if (block instanceof FluidPipeBlock other) {
                    // Only pipes of this exact type join.
                    if (other.type == grid.group) pipe = other;
                } else if (block instanceof ConduitBundleBlock) {
                    if (Conduits.inGroup(level, next, grid.group) instanceof FluidPipeBlock inBundle && Conduits.compatible(level, here, next, grid.group)) pipe = inBundle;
                } else if (!Conduits.isConduit(block) && !state.isAir() && face.givesOut()) {
                    // A machine with a fluid capability on a side that gives out becomes an endpoint.
                    Direction side = direction.getOpposite();
                    BlockPos at = next.immutable();
                    boolean known = false;
                    for (var target : grid.targets) if (target.pos.equals(at) && target.side == side) known = true;
                    if (!known && level.getCapability(Capabilities.Fluid.BLOCK, at, side) != null) {
                        grid.targets.add(Target.of(level, at, side, grid.pipes.get(node)));
                        gridsByChunk.add(at.asLong(), grid, grid.chunks);
                    }
                }
                // The neighbor's side facing back must not be closed either.
                if (pipe != null && PipeSides.closed(level, next, pipe, direction.getOpposite())) pipe = null;
                if (pipe != null && grid.index.get(nextKey) < 0) {
                    // Any other grid of this group on this spot is part of this network now, so it is dropped.
                    for (var elsewhere : gridsAt(nextKey)) if (elsewhere != grid && elsewhere.group.equals(grid.group)) drop(elsewhere);
                    addNode(grid, nextKey, pipe);
                }
            }
        }
        // Only budgeted scans are charged. budgetLeft may go negative, and budget() then reports
        // nothing left until the game time changes.
        if (!now) budgetLeft -= System.nanoTime() - start;
        // A grid is done once its queue is empty.
        if (grid.open.isEmpty()) grid.done = true;
    }

    /** Handles one neighbor of a channel grid node: a matching multi-channel pipe joins, a machine on a face set to the channel becomes an endpoint. */
    private void scanChannel(ServerLevel level, Grid grid, Channel channel, BlockPos here, Direction direction, BlockPos next, long nextKey, BlockState state) {
        // Only pipes with the same type and channel count join a channel grid.
        if (state.getBlock() instanceof MultiFluidPipeBlock other && other.type == channel.type() && other.channels == channel.channels()) {
            if (grid.index.get(nextKey) < 0) {
                for (Grid elsewhere : gridsAt(nextKey)) if (elsewhere != grid && elsewhere.group.equals(grid.group)) drop(elsewhere);
                addNode(grid, nextKey, other.single());
            }
            return;
        }
        // A machine is reached only through a face of this node set to the grid's channel.
        if (!state.isAir() && level.getBlockEntity(here) instanceof MultiFluidPipeBlockEntity pipe && pipe.channel(direction) == channel.channel()) {
            Direction side = direction.getOpposite();
            BlockPos at = next.immutable();
            // This side of the machine is already a target.
            for (var target : grid.targets) if (target.pos.equals(at) && target.side == side) return;
            if (level.getCapability(Capabilities.Fluid.BLOCK, at, side) != null) {
                grid.targets.add(Target.of(level, at, side));
                gridsByChunk.add(at.asLong(), grid, grid.chunks);
            }
        }
    }

    /** Inserts into one channel of a multi-channel pipe: the channel's grid carries the fluid, if it has no hazard. */
    public int insertIntoChannel(ServerLevel level, BlockPos pos, MultiFluidPipeBlock pipe, int channel, FluidResource fluid, int amount, Direction from, TransactionContext transaction) {
        repair(level);
        Grid grid = channelGrid(level, pos, pipe, channel);
        // Channels take only fluids with no hazard at all, which is stricter than carries().
        if (grid != null && grid.hazard(fluid.getFluid()) == Hazard.NONE)
            return fill(grid.targets, pos.relative(from), fluid, Math.min(amount, grid.mbPerTick), transaction);
        return 0;
    }

    /** The finished channel grid of this channel at this spot, built now. */
    private @Nullable Grid channelGrid(ServerLevel level, BlockPos pos, MultiFluidPipeBlock pipe, int channel) {
        long key = pos.asLong();
        Channel group = new Channel(pipe.type, pipe.channels, channel);
        Grid grid = null;
        for (Grid g : gridsAt(key)) if (g.group.equals(group)) { grid = g; break; }
        if (grid != null && grid.done && level.getGameTime() - grid.builtAt > RECHECK_TICKS + (key & 0xFF)) { drop(grid); grid = null; }
        if (grid == null) {
            grid = new Grid(group, level.getGameTime());
            addNode(grid, key, pipe.single());
            gridsBuilt++;
        }
        if (!grid.done) scan(level, grid, true);
        return grid.done ? grid : null;
    }

    /** Distributes fluid from a position across the network, up to each grid's throughput. Returns the amount moved. */
    public int push(ServerLevel level, BlockPos source, Fluid fluid, int amount) {
        return push(level, source, fluid, amount, null);
    }

    /** Distributes fluid from a position, only touching the given side when one is given. Returns the amount moved. */
    public int push(ServerLevel level, BlockPos source, Fluid fluid, int amount, @Nullable Direction only) {
        // Zero or negative amounts move nothing and touch no cache.
        if (amount <= 0) return 0;
        repair(level);
        // Each source caches one entry per side plus one for all sides: the side's ordinal (0–5)
        // or 6 is added to the packed position times 7. A push on every side from position key L
        // is cached under L * 7 + 6, and repair clears faces 0 through 6 for the same reason.
        long key = source.asLong() * 7 + (only == null ? DIRECTS.length : only.ordinal());
        Source feeds = sources.get(key);
        if (feeds == null) {
            feeds = build(level, source, only);
            if (feeds == null) return 0; // grids still being scanned – nothing gets cached
            sources.put(key, feeds);
            // Indexed under the source's own chunk so unloading it forgets this entry.
            sourcesByChunk.add(source.asLong(), key, null);
        }
        long now = level.getGameTime();
        // A fluid that recently failed rests until its time is up or the epoch changes.
        if (feeds.resting(fluid, now, epoch)) return 0;
        FluidResource resource = FluidResource.of(fluid);
        int moved = 0;
        // Direct neighbors are offered the full amount first, and grids get what remains.
        if (!feeds.direct.isEmpty()) moved += fill(feeds.direct, source, resource, amount);
        // Stop once the amount is spent; a dropped grid means the cached source is stale.
        List<Grid> grids = feeds.grids;
        for (int g = 0; g < grids.size(); g++) {
            Grid grid = grids.get(g);
            if (moved >= amount) break;
            // The cached source is discarded and pushing stops. What already moved is still
            // returned.
            if (grid.dropped) { sources.remove(key); break; }
            if (!grid.carries(fluid)) continue;       // this grid can't carry the fluid
            // No cover at this grid's entries lets the fluid in.
            if (!anyAllows(feeds.entries.get(g), resource)) continue;
            Hazard hazard = TechyConfig.pipeHazards() ? grid.hazard(fluid) : Hazard.NONE;
            // The leak is taken out of this grid's share before filling, and it is sized by the
            // grid's pipe count.
            int limit = Math.min(amount - moved, grid.mbPerTick), leak = hazard == Hazard.LEAKS ? PipeHazards.leak(grid.positions.size(), limit) : 0;
            int movedHere = fill(grid.targets, source, resource, limit - leak);
            if (movedHere > 0) {
                show(level, grid, fluid);
                if (hazard != Hazard.NONE) PipeHazards.strike(level, grid.positions, grid.pipes, fluid, hazard);
                // The leak counts only when something actually reached a target.
                movedHere += leak; // leaked fluid counts as moved
            }
            moved += movedHere;
        }
        // Nothing moved: this fluid rests for a while; otherwise it wakes.
        if (moved == 0) feeds.rest(fluid, now, epoch);
        else feeds.wake(fluid);
        return moved;
    }

    /** Whether any cover at this grid's entries lets the resource in. */
    private static boolean anyAllows(List<@Nullable Cover> covers, FluidResource resource) {
        for (int i = 0; i < covers.size(); i++) if (PipeCovers.allows(covers.get(i), resource)) return true;
        return false;
    }

    /**
     * Shows flow on one slice of the grid per tick, so the whole grid is covered every SHOW_INTERVAL ticks; at most once per tick.
     */
    private static void show(ServerLevel level, Grid grid, Fluid fluid) {
        long now = level.getGameTime();
        if (grid.shownTick == now) return;
        grid.shownTick = now;
        int count = grid.positions.size();
        // ceil(count / SHOW_INTERVAL), at least 1. 25 pipes show 3 per tick, covering the grid in
        // 9 ticks.
        int slice = Math.max(1, (count + SHOW_INTERVAL - 1) / SHOW_INTERVAL);
        for (int i = 0; i < slice; i++) {
            // Wraps around, so a slice may span the end and start of the list. count is never
            // zero, because a grid is created with its first node.
            int node = (grid.showCursor + i) % count;
            BlockPos pos = BlockPos.of(grid.positions.getLong(node));
            if (!level.isLoaded(pos)) continue;
            if (level.getBlockEntity(pos) instanceof FluidPipeBlockEntity entity) entity.flow(level, fluid);
            else if (level.getBlockEntity(pos) instanceof ConduitBundleBlockEntity bundle) bundle.flow(level, grid.pipes.get(node), fluid);
        }
        grid.showCursor = (grid.showCursor + slice) % count;
    }

    /** Fills the targets other than source: the first pass shares the limit evenly, the second gives the rest to whoever still takes it. */
    private static int fill(List<Target> targets, BlockPos source, FluidResource resource, int limit) {
        return fill(targets, source, resource, limit, null);
    }

    /** Fills the targets in a transaction nested in the given one, when one is given. */
    private static int fill(List<Target> targets, BlockPos source, FluidResource resource, int limit, @Nullable TransactionContext outer) {
        int moved = 0;
        // With an outer transaction this one is nested, and its commit still rolls back if the
        // outer one does. Without one it stands alone.
        try (var transaction = Transaction.open(outer)) {
            for (int pass = 0; pass < 2 && moved < limit; pass++) {
                for (int i = 0; i < targets.size() && moved < limit; i++) {
                    Target target = targets.get(i);
                    if (target.pos.equals(source)) continue;
                    // The cover on the pipe side facing this target refuses the fluid.
                    if (!PipeCovers.allows(target.cover, resource)) continue;
                    ResourceHandler<FluidResource> handler = target.handler.getCapability();
                    if (handler == null) continue;
                    // The first pass splits what is left over the remaining targets, at least 1
                    // each. With a limit of 100 and four targets, the first is offered 25. If it
                    // takes 10, the next is offered 90 / 3 = 30. The second pass offers the whole
                    // remainder to each target in turn.
                    int share = pass == 0 ? Math.max(1, (limit - moved) / (targets.size() - i)) : limit - moved;
                    moved += handler.insert(resource, share, transaction);
                }
            }
            transaction.commit();
        }
        return moved;
    }

    /**
     * Fluid poured at the pipe goes into the grid's targets immediately. Returns the amount moved.
     */
    public int pour(ServerLevel level, BlockPos pos, FluidPipeBlock pipe, Fluid fluid, int amount) {
        repair(level);
        Grid grid = gridFor(level, pos, pipe, true);
        return grid != null && grid.carries(fluid) ? fill(grid.targets, pos, FluidResource.of(fluid), amount) : 0;
    }

    /**
     * Same, under the caller's transaction.
     */
    public int pour(ServerLevel level, BlockPos pos, FluidPipeBlock pipe, FluidResource fluid, int amount, TransactionContext transaction) {
        repair(level);
        Grid grid = gridFor(level, pos, pipe, true);
        return grid != null && grid.carries(fluid.getFluid()) ? fill(grid.targets, pos, fluid, amount, transaction) : 0;
    }

    /** Inserts fluid into the pipe from outside, limited to one tick of the grid's throughput. */
    public int insertFromOutside(ServerLevel level, BlockPos pos, FluidPipeBlock pipe, Fluid fluid, int amount, @Nullable Direction from, TransactionContext transaction) {
        return insertFromOutside(level, pos, pipe, FluidResource.of(fluid), amount, from, 1, transaction);
    }

    /**
     * Inserts fluid from outside, limited to the grid's throughput over the given ticks; the face must take fluid in and its cover must allow it. The spent budget rolls back with the transaction.
     */
    public int insertFromOutside(ServerLevel level, BlockPos pos, FluidPipeBlock pipe, FluidResource fluid, int amount, @Nullable Direction from, int ticks, TransactionContext transaction) {
        repair(level);
        Grid grid = gridFor(level, pos, pipe, true);
        if (grid == null || !grid.carries(fluid.getFluid())) return 0;
        if (from != null && !PipeSides.mode(level, pos, pipe, from).takesIn()) return 0;
        // The cover on the entry face has to let the fluid in.
        if (from != null && !PipeCovers.allows(PipeCovers.at(level, pos, pipe, from), fluid)) return 0;
        long now = level.getGameTime();
        // The charge belongs to one tick: a stale budgetTick means nothing has been used yet. With
        // mbPerTick 1000, ticks 1 and 600 already used, 400 is left.
        long used = grid.budgetTick == now ? grid.usedThisTick : 0;
        // Computed in long so mbPerTick times ticks can't overflow int.
        long budget = (long) grid.mbPerTick * ticks - used;
        if (budget <= 0) return 0;
        int moved = fill(grid.targets, from == null ? pos : pos.relative(from), fluid, (int) Math.min(amount, budget), transaction);
        if (moved > 0) {
            // Rolled-back transfers uncharge themselves – the budget rides the transaction as a snapshot.
            grid.budget.updateSnapshots(transaction);
            grid.budgetTick = now;
            grid.usedThisTick = used + moved;
        }
        return moved;
    }

    /**
     * Returns null as soon as any grid is still scanning under the budget, so nothing partial is
     * cached.
     */
    private @Nullable Source build(ServerLevel level, BlockPos source, @Nullable Direction only) {
        List<Target> direct = new ArrayList<>();
        List<Grid> grids = new ArrayList<>();
        List<List<@Nullable Cover>> entries = new ArrayList<>();
        for (var direction : DIRECTS) {
            if (only != null && direction != only) continue;
            BlockPos next = source.relative(direction);
            List<Block> conduits = Conduits.at(level, next);
            // A neighbor with no conduits becomes a direct target if it has a fluid capability
            // facing the source.
            if (conduits.isEmpty()) {
                if (level.getCapability(Capabilities.Fluid.BLOCK, next, direction.getOpposite()) != null)
                    direct.add(Target.of(level, next, direction.getOpposite()));
                continue;
            }
            for (var conduit : conduits) {
                // Only fluid pipes whose face toward the source takes fluid in are entries.
                if (!(conduit instanceof FluidPipeBlock pipe) || !PipeSides.mode(level, next, pipe, direction.getOpposite()).takesIn()) continue;
                Grid grid = gridFor(level, next, pipe, false);
                if (grid == null) return null;
                if (!grids.contains(grid)) {
                    grids.add(grid);
                    entries.add(new ArrayList<>());
                }
                // entries parallels grids: each grid collects the covers of every face it is
                // entered through.
                entries.get(grids.indexOf(grid)).add(PipeCovers.at(level, next, pipe, direction.getOpposite()));
            }
        }
        return new Source(direct, grids, entries);
    }

    private FluidNet() { }
}
