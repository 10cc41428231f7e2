package com.belvatix.rotation;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jspecify.annotations.Nullable;

/**
 * The network: every connected run of {@link Rotating} blocks is one grid. A grid is
 * derived from the world, not owned: it is built on demand by walking out from a node,
 * cached for every block it covers, and dropped when a block in or beside it changes.
 */
public final class RotationNet {

  /** The most blocks a single walk takes in. */
  public static final int MAX_BLOCKS = 65536;

  /**
   * One net per level, made on first use; the weak keys let an unloaded level's net be collected,
   * and every access locks the map.
   */
  private static final Map<Level, RotationNet> NETS = new WeakHashMap<>();
  private static final Direction[] DIRECTIONS = Direction.values();

  /**
   * Each grid is stored under every block it covers, so a lookup from any member finds it.
   */
  private final Long2ObjectOpenHashMap<Grid> grids = new Long2ObjectOpenHashMap<>();
  private long blockReads;
  private long gridsBuilt;
  private long workNanos;
  /** Size of the previous walk, used to presize the next one. */
  private int lastWalkSize = 16;

  /** A built network: the walk through it, the chunks it stood in and its last tick's numbers. */
  static final class Grid {
    /** Every member, in the walk's order. */
    final long[] blocks;
    /** The chunks the walk stood in; the grid is stale once any of them unloads. */
    final long[] chunks;
    /** Unloaded chunks the walk could not look into; the grid is stale once any of them loads. */
    final long[] waiting;
    /** The nodes among the members; empty when the walk was cut short. */
    final List<BlockPos> nodes;
    /** The lowest capacity of any member. */
    final int capacity;
    /** The flow network over this walk, built once. */
    final RotationFlow flow;
    /** Per-node scratch arrays, reused every tick. */
    final int[] offers;
    final int[] wants;
    final int[] drawn;
    final int[] received;
    /** Which build this grid came from. */
    final long walk;
    /** The tick this grid last ran. */
    long ranAt = -1L;
    /** The tick the chunks were last checked. */
    long checkedAt = -1L;
    /** Last tick's totals. */
    int supply;
    int demand;
    int delivered;

    Grid(long[] blocks, long[] chunks, List<BlockPos> nodes, int capacity, long[] waiting, long walk, RotationFlow flow) {
      this.blocks = blocks;
      this.chunks = chunks;
      this.nodes = nodes;
      this.capacity = capacity;
      this.flow = flow;
      // The scratch arrays are indexed like nodes, so an empty node list gives empty arrays.
      int n = nodes.size();
      offers = new int[n];
      wants = new int[n];
      drawn = new int[n];
      received = new int[n];
      this.waiting = waiting;
      this.walk = walk;
    }
  }

  /** The rotometer's reading for one network. */
  public record Status(int supply, int demand, int delivered, int capacity, int blocks, long walk) {}

  public static RotationNet get(ServerLevel level) {
    RotationNet net;
    synchronized (NETS) {
      net = NETS.computeIfAbsent(level, l -> new RotationNet());
    }
    return net;
  }

  /**
   * A rotary block changed at {@code pos}: drop every cached grid it could have altered --
   * its own, and its six neighbours'.
   */
  public static void changed(Level level, BlockPos pos) {
    if (level instanceof ServerLevel server) {
      RotationNet net = get(server);
      // Neighbours are dropped too, because a new block beside a grid can join it to another.
      net.drop(net.grids.get(pos.asLong()));
      for (Direction direction : DIRECTIONS) {
        net.drop(net.grids.get(pos.relative(direction).asLong()));
      }
      return;
    }
  }

  private void drop(@Nullable Grid grid) {
    if (grid == null) {
      return;
    }
    // Every member's entry goes, or the other members would keep pointing at the stale grid.
    for (long block : grid.blocks) {
      grids.remove(block);
    }
    // Nodes that already ran this tick must not run again in a rebuilt grid.
    if (grid.ranAt >= 0L && grid.ranAt == ranTick) {
      for (BlockPos node : grid.nodes) {
        ranThisTick.add(node.asLong());
      }
    }
  }

  private final LongOpenHashSet ranThisTick = new LongOpenHashSet();
  private long ranTick = -1L;

  /** Forget the networks of one level. */
  public static void unload(Level level) {
    synchronized (NETS) {
      NETS.remove(level);
    }
  }

  /** A rotary node ticked: run its network, at most once per game tick. */
  public void tick(ServerLevel level, BlockPos node) {
    long start = System.nanoTime();
    long now = level.getGameTime();
    // The first node to tick in a new game tick clears the set of nodes already run.
    if (ranTick != now) {
      ranTick = now;
      ranThisTick.clear();
    }
    Grid grid = gridAt(level, node);
    // Every node in a grid calls tick, but ranAt lets the grid run only once per game tick.
    if (grid.ranAt != now) {
      grid.ranAt = now;
      run(level, grid, ranThisTick.isEmpty() ? null : ranThisTick);
    }
    workNanos += System.nanoTime() - start;
  }

  /** The rotometer's reading for the network around {@code node}. */
  public Status status(ServerLevel level, BlockPos node) {
    Grid grid = gridAt(level, node);
    return new Status(grid.supply, grid.demand, grid.delivered, grid.capacity, grid.blocks.length, grid.walk);
  }

  public long blockReads() {
    return blockReads;
  }

  public long gridsBuilt() {
    return gridsBuilt;
  }

  public long workNanos() {
    return workNanos;
  }

  /** Solves a straight line of {@code length} junctions with a source at one end and a sink at the other. */
  public static int lineForTesting(BlockState junction, int length, int offer, int want) {
    long[] blocks = new long[length];
    List<BlockState> states = new ArrayList<>(length);
    Long2IntOpenHashMap index = new Long2IntOpenHashMap(length);
    index.defaultReturnValue(-1);
    for (int i = 0; i < length; i++) {
      blocks[i] = BlockPos.asLong(i, 0, 0);
      states.add(junction);
      index.put(blocks[i], i);
    }
    RotationFlow flow = new RotationFlow(blocks, states, index,
            List.of(BlockPos.of(blocks[0]), BlockPos.of(blocks[length - 1])));
    int[] drawn = new int[2];
    int[] received = new int[2];
    flow.solve(new int[]{offer, 0}, new int[]{0, want}, drawn, received);
    return received[1];
  }

  /**
   * The cached grid at {@code node}, rebuilt when none exists or when the load state of its
   * chunks changed since it was built.
   */
  private Grid gridAt(ServerLevel level, BlockPos node) {
    Grid grid = grids.get(node.asLong());
    long now = level.getGameTime();
    // checkedAt limits the chunk checks to once per grid per tick.
    if (grid != null && grid.checkedAt != now) {
      grid.checkedAt = now;
      // A grid is stale once a chunk it covers unloads or a chunk it could not see loads.
      if (!allLoaded(level, grid.chunks, true) || !allLoaded(level, grid.waiting, false)) {
        drop(grid);
        grid = null;
      }
    }
    if (grid != null) {
      return grid;
    }
    grid = build(level, node);
    grid.checkedAt = now;
    for (long block : grid.blocks) {
      grids.put(block, grid);
    }
    return grid;
  }

  /** Whether every chunk's loaded state equals {@code loaded}. */
  private static boolean allLoaded(ServerLevel level, long[] chunks, boolean loaded) {
    for (long chunk : chunks) {
      if ((level.getChunkSource().getChunkNow(ChunkPos.getX(chunk), ChunkPos.getZ(chunk)) != null) != loaded) {
        return false;
      }
    }
    return true;
  }

  /** Collect offers and wants, solve the flow if they changed, and tell every node its share. */
  private static void run(ServerLevel level, Grid grid, @Nullable LongOpenHashSet ran) {
    int count = grid.nodes.size();
    RotationNode[] nodes = new RotationNode[count];
    boolean same = true;
    long supply = 0L;
    long demand = 0L;
    for (int k = 0; k < count; k++) {
      BlockPos at = grid.nodes.get(k);
      // A node that already ran this tick, stands in a chunk that is not ticking, or has lost its
      // block entity offers and wants 0.
      nodes[k] = ran != null && ran.contains(at.asLong())
              || !level.shouldTickBlocksAt(ChunkPos.pack(SectionPos.blockToSectionCoord(at.getX()),
              SectionPos.blockToSectionCoord(at.getZ())))
              || !(level.getBlockEntity(at) instanceof RotationNode node) ? null : node;
      int offer = nodes[k] == null ? 0 : Math.max(0, nodes[k].offer());
      int want = nodes[k] == null ? 0 : Math.max(0, nodes[k].wants());
      // When every offer and want matches last tick, the solve is skipped and last tick's drawn
      // and received are reused.
      same &= offer == grid.offers[k] && want == grid.wants[k];
      grid.offers[k] = offer;
      grid.wants[k] = want;
      supply += offer;
      demand += want;
    }
    if (!same) {
      grid.flow.solve(grid.offers, grid.wants, grid.drawn, grid.received);
    }
    long delivered = 0L;
    for (int k = 0; k < count; k++) {
      if (nodes[k] != null) {
        // Nodes that only want are never told drawn; nodes that neither offer nor want are told
        // it.
        if (grid.offers[k] > 0 || grid.wants[k] == 0) {
          nodes[k].drawn(grid.drawn[k]);
        }
        if (grid.wants[k] > 0) {
          nodes[k].receive(grid.received[k]);
          delivered += grid.received[k];
        }
      }
    }
    // Sums run in long and are capped, so two offers of Integer.MAX_VALUE give 2147483647, not a
    // negative total.
    grid.supply = (int) Math.min(Integer.MAX_VALUE, supply);
    grid.demand = (int) Math.min(Integer.MAX_VALUE, demand);
    grid.delivered = (int) Math.min(Integer.MAX_VALUE, delivered);
  }

  /** Reads blocks through a one-chunk cache, counting every block read. */
  private final class Reader {
    final ServerLevel level;
    @Nullable LevelChunk chunk;
    /**
     * The starting key differs from the chunk at block 0, 0, so the first read does a lookup.
     */
    long chunkKey = Long.MIN_VALUE;

    Reader(ServerLevel level) {
      this.level = level;
    }

    /** The loaded chunk the position stands in -- re-found only on a change of chunk. */
    @Nullable LevelChunk chunkOf(BlockPos pos) {
      int cx = SectionPos.blockToSectionCoord(pos.getX());
      int cz = SectionPos.blockToSectionCoord(pos.getZ());
      long key = ChunkPos.pack(cx, cz);
      if (key != chunkKey) {
        // A null result is cached too, so further reads in an unloaded chunk skip the lookup.
        chunk = level.getChunkSource().getChunkNow(cx, cz);
        chunkKey = key;
      }
      return chunk;
    }

    /** The block at the position; null where nothing is loaded. */
    @Nullable BlockState read(BlockPos pos) {
      LevelChunk in = chunkOf(pos);
      if (in == null) {
        return null;
      }
      RotationNet.this.blockReads++;
      return in.getBlockState(pos);
    }

    /** Whether the position carries an existing {@link RotationNode} block entity. */
    boolean isNode(BlockPos pos) {
      LevelChunk in = chunkOf(pos);
      // CHECK only looks for an existing block entity and never creates one.
      return in != null && in.getBlockEntity(pos, LevelChunk.EntityCreationType.CHECK) instanceof RotationNode;
    }
  }

  /** Walk the level out from {@code start}, breadth first, through every connected rotating block. */
  private Grid build(ServerLevel level, BlockPos start) {
    gridsBuilt++;
    Reader reader = new Reader(level);
    Long2IntOpenHashMap seen = new Long2IntOpenHashMap(lastWalkSize);
    seen.defaultReturnValue(-1);
    LongOpenHashSet chunks = new LongOpenHashSet();
    LongOpenHashSet waiting = new LongOpenHashSet();
    LongArrayList blocks = new LongArrayList(lastWalkSize);
    List<BlockPos> nodes = new ArrayList<>();
    LongArrayFIFOQueue queue = new LongArrayFIFOQueue(lastWalkSize);
    List<BlockState> states = new ArrayList<>(lastWalkSize);
    // Consecutive blocks usually share a chunk, so the set insert is skipped until the chunk
    // changes.
    long lastChunk = Long.MIN_VALUE;
    int capacity = Integer.MAX_VALUE;
    int taken = 0;
    BlockState first = reader.read(start);
    if (first != null && first.getBlock() instanceof Rotating) {
      // seen maps each position to its order of discovery, which matches the walk order, since the
      // queue is first in, first out.
      seen.put(start.asLong(), 0);
      queue.enqueue(start.asLong());
      states.add(first);
    }
    BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
    BlockPos.MutableBlockPos next = new BlockPos.MutableBlockPos();
    // Blocks still queued at the cap stay in seen and states, which is how a cut walk is told
    // apart below.
    while (!queue.isEmpty() && blocks.size() < MAX_BLOCKS) {
      long here = queue.dequeueLong();
      // states runs parallel to the queue: each state is the one read at discovery, not read
      // again.
      BlockState state = states.get(taken++);
      at.set(here);
      // Only blocks whose block is Rotating ever enter the queue.
      Rotating rotating = (Rotating) state.getBlock();
      blocks.add(here);
      long chunk = ChunkPos.pack(SectionPos.blockToSectionCoord(at.getX()), SectionPos.blockToSectionCoord(at.getZ()));
      if (chunk != lastChunk) {
        chunks.add(chunk);
        lastChunk = chunk;
      }
      // Stays Integer.MAX_VALUE when nothing was walked.
      capacity = Math.min(capacity, rotating.capacity());
      if (state.hasBlockEntity() && reader.isNode(at)) {
        nodes.add(at.immutable());
      }
      for (Direction direction : DIRECTIONS) {
        // Two blocks link only when each turns on the face toward the other.
        if (rotating.turnsOn(state, direction)) {
          next.setWithOffset(at, direction);
          long key = next.asLong();
          if (!seen.containsKey(key)) {
            BlockState neighbour = reader.read(next);
            if (neighbour == null) {
              // An unloaded neighbour: remember its chunk so the grid is rebuilt when it loads.
              waiting.add(ChunkPos.pack(SectionPos.blockToSectionCoord(next.getX()),
                      SectionPos.blockToSectionCoord(next.getZ())));
            } else if (neighbour.getBlock() instanceof Rotating other
                    && other.turnsOn(neighbour, direction.getOpposite())) {
              seen.put(key, seen.size());
              queue.enqueue(key);
              states.add(neighbour);
            }
          }
        }
      }
    }
    // A start that is unloaded or not rotating still gets a one-block grid, so it is cached and
    // dropped like any other.
    if (blocks.isEmpty()) {
      blocks.add(start.asLong());
      chunks.add(ChunkPos.pack(SectionPos.blockToSectionCoord(start.getX()),
              SectionPos.blockToSectionCoord(start.getZ())));
    }
    // Never below 16, so a tiny walk does not shrink the next one's tables.
    lastWalkSize = Math.max(16, blocks.size());
    long[] walked = blocks.toLongArray();
    // A walk cut short by MAX_BLOCKS (or that found nothing) gets an empty flow and no nodes.
    boolean whole = states.size() == walked.length;
    RotationFlow flow = whole ? new RotationFlow(walked, states, seen, nodes)
            : new RotationFlow(new long[0], List.of(), seen, List.of());
    // gridsBuilt has just been raised, so each build carries a distinct, rising walk number.
    return new Grid(walked, chunks.toLongArray(), whole ? nodes : List.of(), capacity, waiting.toLongArray(),
            gridsBuilt, flow);
  }
}
