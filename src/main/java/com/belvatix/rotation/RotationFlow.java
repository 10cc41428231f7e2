package com.belvatix.rotation;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The max-flow solver behind one rotation network. Every body that is not a shaft is a
 * junction; a run of shafts along one axis becomes a single edge between the junctions at its
 * ends, as strong as its thinnest shaft. Each node gets an arc from the source for what it
 * offers and an arc to the sink for what it wants.
 *
 * <p>Under a deficit every want is first cut to its proportional share of the supply and
 * solved; then the cuts are lifted and a second max-flow hands out whatever supply is left.
 */
final class RotationFlow {

    /**
     * A quarter of the int range, so adding a few such capacities on residual arcs cannot
     * overflow; junction-to-junction links use it to mean no limit.
     */
    static final int UNLIMITED = Integer.MAX_VALUE / 4;

    private static final Direction[] DIRECTIONS = Direction.values();

    /** Junction count; vertex indices [0, junctions) are junctions, then source and sink. */
    final int junctions;

    private final int[] nodeJunction; // per node: its junction, or -1 if it has none
    private final int[] head, next, to, cap, baseCap;
    private final int[] sArc, tArc;
    private final int[] level, iter, queue, path;
    private int arcs;

    /**
     * @param blocks the world positions (packed longs) of every body
     */
    RotationFlow(long[] blocks, List<BlockState> states, Long2IntOpenHashMap index,
            List<BlockPos> nodes) {
        // Shafts get -1; every other body gets the next junction index in block order.
        int[] vertex = new int[blocks.length];
        int count = 0;
        for (int i = 0; i < blocks.length; i++) {
            vertex[i] = shaft(states.get(i)) ? -1 : count++;
        }
        junctions = count;

        IntArrayList eu = new IntArrayList();
        IntArrayList ev = new IntArrayList();
        IntArrayList ec = new IntArrayList();
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        boolean[] done = new boolean[blocks.length];
        for (int i = 0; i < blocks.length; i++) {
            BlockState state = states.get(i);
            Rotating rotating = (Rotating) state.getBlock();
            if (vertex[i] >= 0) {
                for (Direction direction : DIRECTIONS) {
                    if (!rotating.turnsOn(state, direction)) {
                        continue;
                    }
                    int n = neighbour(blocks, states, index, at, i, direction);
                    // The strict vertex[n] > vertex[i] adds each junction pair once rather than
                    // once from each side, and it skips shaft neighbours, whose vertex is -1.
                    if (n >= 0 && vertex[n] > vertex[i]) {
                        eu.add(vertex[i]);
                        ev.add(vertex[n]);
                        ec.add(UNLIMITED);
                    }
                }
                continue;
            }
            // A shaft not yet walked: follow its axis both ways to the junctions at the ends;
            // the thinnest shaft on the way limits the whole run.
            if (done[i]) {
                continue;
            }
            // The axis is the last positive direction (UP, then SOUTH, then EAST) the shaft
            // connects on; the walk follows only that one axis.
            Direction axis = null;
            for (Direction direction : DIRECTIONS) {
                if (direction.getAxisDirection() == Direction.AxisDirection.POSITIVE
                        && rotating.turnsOn(state, direction)) {
                    axis = direction;
                }
            }
            if (axis == null) {
                continue;
            }
            int strength = rotating.capacity();
            done[i] = true;
            int[] ends = new int[2];
            for (int side = 0; side < 2; side++) {
                Direction way = side == 0 ? axis : axis.getOpposite();
                int cur = i;
                int end = -1;
                // Caps the walk at the body count, so a closed ring of shafts cannot loop forever.
                for (int guard = 0; guard < blocks.length; guard++) {
                    int n = neighbour(blocks, states, index, at, cur, way);
                    if (n < 0) {
                        break; // the axis dead-ends
                    }
                    if (vertex[n] >= 0) {
                        end = vertex[n];
                        break;
                    }
                    // Marking each walked shaft as done makes the whole run a single edge, found
                    // only once.
                    done[n] = true;
                    strength = Math.min(strength, ((Rotating) states.get(n).getBlock()).capacity());
                    cur = n;
                }
                ends[side] = end;
            }
            // A run that dead-ends, or that returns to the junction it started from, adds no edge.
            if (ends[0] >= 0 && ends[1] >= 0 && ends[0] != ends[1]) {
                eu.add(ends[0]);
                ev.add(ends[1]);
                ec.add(strength);
            }
        }

        nodeJunction = new int[nodes.size()];
        for (int k = 0; k < nodes.size(); k++) {
            // A negative lookup or a shaft body both leave the node at -1.
            int b = index.get(nodes.get(k).asLong());
            nodeJunction[k] = b >= 0 ? vertex[b] : -1;
        }

        // Two arcs per edge and two edges per node (source and sink), so 3 links and 2 nodes give
        // 2 × (3 + 4) = 14 slots.
        int maxArcs = 2 * (eu.size() + 2 * nodes.size());
        int vertices = junctions + 2;
        head = new int[vertices];
        java.util.Arrays.fill(head, -1);
        next = new int[maxArcs];
        to = new int[maxArcs];
        cap = new int[maxArcs];
        baseCap = new int[maxArcs];
        level = new int[vertices];
        iter = new int[vertices];
        queue = new int[vertices];
        path = new int[vertices];
        for (int e = 0; e < eu.size(); e++) {
            // Links get the same capacity in both directions, so rotation can cross them either
            // way.
            arc(eu.getInt(e), ev.getInt(e), ec.getInt(e), ec.getInt(e));
        }
        sArc = new int[nodes.size()];
        tArc = new int[nodes.size()];
        for (int k = 0; k < nodes.size(); k++) {
            // A node without a junction is attached to the source vertex itself.
            int v = nodeJunction[k] < 0 ? junctions : nodeJunction[k];
            // Both node arcs start at 0 and have no reverse capacity; solve() sets them on each
            // call.
            sArc[k] = arc(junctions, v, 0, 0);
            tArc[k] = arc(v, nodeJunction[k] < 0 ? junctions : junctions + 1, 0, 0);
        }
    }

    private static int neighbour(long[] blocks, List<BlockState> states, Long2IntOpenHashMap index,
            BlockPos.MutableBlockPos at, int i, Direction way) {
        if (!((Rotating) states.get(i).getBlock()).turnsOn(states.get(i), way)) {
            return -1;
        }
        int n = index.get(at.set(blocks[i]).move(way).asLong());
        return n >= 0 && ((Rotating) states.get(n).getBlock()).turnsOn(states.get(n),
                way.getOpposite()) ? n : -1;
    }

    private static boolean shaft(BlockState state) {
        return ((Rotating) state.getBlock()).capacity() < Integer.MAX_VALUE;
    }

    /**
     * Arcs are made in pairs at even index a and a + 1, so a ^ 1 is always the reverse arc.
     */
    private int arc(int u, int v, int c, int back) {
        int a = arcs;
        to[a] = v; baseCap[a] = c; cap[a] = c; next[a] = head[u]; head[u] = a;
        to[a + 1] = u; baseCap[a + 1] = back; cap[a + 1] = back; next[a + 1] = head[v];
        head[v] = a + 1;
        arcs += 2;
        return a;
    }

    /**
     * Balance a supply tick against a demand tick.
     *
     * @param drawn    per node: rotational power drawn from its offer
     * @param received per node: rotational power delivered toward its want
     */
    void solve(int[] offers, int[] wants, int[] drawn, int[] received) {
        // Restores the base capacities so each tick is solved from zero flow.
        System.arraycopy(baseCap, 0, cap, 0, arcs);
        // Sums are kept in long: several offers near the int limit would overflow an int total.
        long supply = 0, demand = 0;
        for (int k = 0; k < offers.length; k++) {
            supply += offers[k];
            demand += wants[k];
        }
        for (int k = 0; k < offers.length; k++) {
            cap[sArc[k]] = offers[k];
            // Under a deficit each want is first cut to its proportional share of the supply.
            cap[tArc[k]] = demand <= supply ? wants[k] : (int) (wants[k] * supply / demand);
        }
        // Example: wants of 30 and 10 against a supply of 20 cap the sink arcs at 15 and 5. With
        // no supply or no demand, no flow runs and every result stays 0.
        if (supply > 0 && demand > 0) {
            maxFlow();
            if (demand > supply) {
                for (int k = 0; k < wants.length; k++) {
                    // Lifting the cuts keeps the first pass's flow in the residual graph, so the
                    // second pass only adds to it: the shares are served first, then any leftover
                    // supply goes to whichever node can still take it.
                    cap[tArc[k]] += wants[k] - (int) (wants[k] * supply / demand);
                }
                maxFlow();
            }
        }
        for (int k = 0; k < offers.length; k++) {
            // Reverse arcs start at 0, so the capacity they gained equals the flow on the forward
            // arc.
            drawn[k] = cap[sArc[k] ^ 1];
            received[k] = cap[tArc[k] ^ 1];
        }
    }

    /**
     * Dinic: build a breadth-first level graph, then push blocking flow until the sink can no
     * longer be reached.
     */
    private void maxFlow() {
        int s = junctions, t = junctions + 1;
        while (levels(s, t)) {
            // Resets each vertex's arc cursor for the new level graph.
            System.arraycopy(head, 0, iter, 0, head.length);
            while (push(s, t) > 0) {
                // one blocking flow per level graph
            }
        }
    }

    private boolean levels(int s, int t) {
        Arrays.fill(level, -1);
        int qh = 0, qt = 0;
        queue[qt++] = s;
        level[s] = 0;
        while (qh < qt) {
            int u = queue[qh++];
            for (int a = head[u]; a >= 0; a = next[a]) {
                if (cap[a] > 0 && level[to[a]] < 0) {
                    level[to[a]] = level[u] + 1;
                    queue[qt++] = to[a];
                }
            }
        }
        return level[t] >= 0;
    }

    private int push(int s, int t) {
        int depth = 0;
        int u = s;
        while (true) {
            if (u == t) {
                // A path's gain is set by its thinnest residual arc.
                int got = UNLIMITED;
                for (int i = 0; i < depth; i++) {
                    got = Math.min(got, cap[path[i]]);
                }
                for (int i = 0; i < depth; i++) {
                    cap[path[i]] -= got;
                    cap[path[i] ^ 1] += got;
                }
                return got;
            }
            int a = iter[u];
            // Skips saturated arcs and arcs that don't lead one level deeper; advancing iter[u]
            // drops them for the rest of this phase.
            while (a >= 0 && (cap[a] <= 0 || level[to[a]] != level[u] + 1)) {
                a = iter[u] = next[a];
            }
            if (a >= 0) {
                path[depth++] = a;
                u = to[a];
            } else if (depth == 0) {
                return 0;
            } else {
                // At a dead end, step back to the tail of the last arc and skip that arc, which
                // the tail's iter entry still points to.
                u = to[path[--depth] ^ 1];
                iter[u] = next[iter[u]];
            }
        }
    }
}
