package com.belvatix.pipeline;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Persistent index of every pipeline in a level. Lines are traced on demand the first time an inlet
 * is asked for outlets, and kept cached until a block on or beside the line changes.
 */
public final class Pipelines extends SavedData {
    public enum Role { SEGMENT, INLET, OUTLET }

    /**
     * The position is a packed BlockPos long; kind and role are saved as enum ordinals.
     */
    private record Node(long pos, int kind, int role) {
        static final Codec<Node> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.LONG.fieldOf("pos").forGetter(Node::pos),
                Codec.INT.fieldOf("kind").forGetter(Node::kind),
                Codec.INT.fieldOf("role").forGetter(Node::role)
        ).apply(i, Node::new));
    }

    /**
     * Only the node list is saved. Cached lines are rebuilt on demand after loading.
     */
    private static final Codec<Pipelines> CODEC = Node.CODEC.listOf().xmap(Pipelines::new, pipelines -> List.copyOf(pipelines.nodes.values()));
    public static final SavedDataType<Pipelines> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("belvatix", "pipelines"),
            Pipelines::new,
            CODEC
    );

    private final Map<Long, Node> nodes = new HashMap<>();
    /** Cached forwarding targets per inlet, in the order the inlet should alternate between them. */
    private final Map<Long, List<BlockPos>> outlets = new HashMap<>();
    /** Segment distances to the outlets of each cached line. */
    private final Map<Long, Map<Long, Integer>> distances = new HashMap<>();
    /** Positions each cached line walked through. */
    private final Long2ObjectOpenHashMap<long[]> walked = new Long2ObjectOpenHashMap<>();
    /** Inlets whose cached lines walked through each position, as a single Long or a set of them. */
    private final Long2ObjectOpenHashMap<Object> walkers = new Long2ObjectOpenHashMap<>();

    private transient ServerLevel level;

    public Pipelines() { }

    private Pipelines(List<Node> saved) {
        for (Node node : saved) {
            this.nodes.put(node.pos, node);
        }
    }

    public static Pipelines get(ServerLevel level) {
        Pipelines pipelines = level.getDataStorage().computeIfAbsent(TYPE);
        // The level is not saved and is reassigned on every call. Without it, ghost checks treat
        // every node as valid.
        pipelines.level = level;
        return pipelines;
    }

    public void add(BlockPos pos, PipelineKind kind, Role role) {
        // Adding at an occupied position replaces the node and still invalidates the lines around
        // it.
        nodes.put(pos.asLong(), new Node(pos.asLong(), kind.ordinal(), role.ordinal()));
        changed(pos);
        setDirty();
    }

    public void remove(BlockPos pos) {
        // Removing an unknown position neither invalidates lines nor marks the data dirty.
        if (nodes.remove(pos.asLong()) == null) {
            return;
        }

        changed(pos);
        setDirty();
    }

    public boolean has(BlockPos pos) {
        return nodes.containsKey(pos.asLong());
    }

    /** Drops every cached line passing through or touching the block, so it gets retraced lazily. */
    private void changed(BlockPos pos) {
        // The block itself and its six neighbours, since a new segment beside a line can extend
        // it.
        forget(pos.asLong());
        for (Direction direction : Direction.values()) {
            forget(BlockPos.asLong(pos.getX() + direction.getStepX(), pos.getY() + direction.getStepY(), pos.getZ() + direction.getStepZ()));
        }
    }

    private void forget(long pos) {
        Object who = walkers.get(pos);
        if (who == null) {
            return;
        }

        if (who instanceof Long inlet) {
            drop(inlet);
        } else {
            // Copied to an array first, because drop edits this same set.
            for (long inlet : ((LongOpenHashSet) who).toLongArray()) {
                drop(inlet);
            }
        }
    }

    private void drop(long inlet) {
        outlets.remove(inlet);
        distances.remove(inlet);
        long[] went = walked.remove(inlet);
        if (went == null) {
            return;
        }

        for (long pos : went) {
            Object who = walkers.get(pos);
            if (who instanceof Long only) {
                if (only == inlet) {
                    walkers.remove(pos);
                }
            } else if (who instanceof LongOpenHashSet many) {
                many.remove(inlet);
                // A set left with one inlet collapses back to a single Long.
                if (many.size() == 1) {
                    walkers.put(pos, (Object) many.iterator().nextLong());
                }
            }
        }
    }

    private void watch(long inlet, LongArrayList went) {
        long[] list = went.toLongArray();
        walked.put(inlet, list);
        for (long pos : list) {
            Object who = walkers.get(pos);
            if (who == null) {
                walkers.put(pos, (Object) inlet);
            } else if (who instanceof Long only) {
                // The same inlet recorded twice keeps the single Long.
                if (only != inlet) {
                    LongOpenHashSet many = new LongOpenHashSet(4);
                    many.add(only);
                    many.add(inlet);
                    walkers.put(pos, many);
                }
            } else {
                ((LongOpenHashSet) who).add(inlet);
            }
        }
    }

    /** Every outlet reachable through this inlet, in scanning order. */
    public List<BlockPos> outlets(BlockPos inlet) {
        List<BlockPos> cached = outlets.get(inlet.asLong());
        if (cached != null) {
            return cached;
        }

        List<BlockPos> ghosts = new ArrayList<>();
        LongArrayList went = new LongArrayList();
        Map<Long, Integer> reached = new HashMap<>();
        List<BlockPos> found = trace(inlet, went, reached, ghosts);
        // Ghosts are removed only after the trace so the node map is not changed mid-search.
        for (BlockPos ghost : ghosts) {
            // The block is gone but the node remained, so the index is repaired as it is found.
            remove(ghost);
        }
        outlets.put(inlet.asLong(), found);
        distances.put(inlet.asLong(), reached);
        watch(inlet.asLong(), went);
        return found;
    }

    /** Segments between an inlet and one of its outlets. Zero when the outlet is not on the line. */
    public int distance(BlockPos inlet, BlockPos outlet) {
        // Traces the line first if it is not cached, so its distances exist.
        outlets(inlet);
        // E.g. inlet, segment, segment, outlet gives 2.
        return distances.getOrDefault(inlet.asLong(), Map.of()).getOrDefault(outlet.asLong(), 0);
    }

    private boolean ghost(BlockPos pos, Node node) {
        // Nodes with no level or in unloaded chunks are assumed valid.
        if (level == null || !level.isLoaded(pos)) {
            return false;
        }

        Block block = level.getBlockState(pos).getBlock();
        if (block instanceof PipelineBlock segment) {
            return segment.kind.ordinal() != node.kind || node.role != Role.SEGMENT.ordinal();
        }

        if (block instanceof PipelineEndBlock end) {
            return end.kind.ordinal() != node.kind || node.role != (end.inlet ? Role.INLET : Role.OUTLET).ordinal();
        }

        // Any other block means the node is stale.
        return true;
    }

    private List<BlockPos> trace(BlockPos inlet, LongArrayList went, Map<Long, Integer> reached, List<BlockPos> ghosts) {
        // The inlet position is watched even when it holds no inlet node, so adding one there
        // later drops the empty result.
        went.add(inlet.asLong());
        Node start = nodes.get(inlet.asLong());
        if (start == null || start.role != Role.INLET.ordinal()) {
            return List.of();
        }

        Set<BlockPos> found = new LinkedHashSet<>();
        LongOpenHashSet seen = new LongOpenHashSet();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Map<Long, Integer> depth = new HashMap<>();
        queue.add(inlet);
        seen.add(inlet.asLong());
        depth.put(inlet.asLong(), 0);
        // Breadth-first search, so each depth is the shortest segment count from the inlet.
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            for (Direction direction : Direction.values()) {
                BlockPos next = pos.relative(direction);
                Node node = nodes.get(next.asLong());
                if (node == null || node.kind != start.kind) {
                    continue;
                }

                boolean segment = node.role == Role.SEGMENT.ordinal();
                // Outlets directly beside the inlet are not part of its line.
                if (!segment && (node.role != Role.OUTLET.ordinal() || pos.equals(inlet)) || !seen.add(node.pos)) {
                    continue;
                }

                // A node whose block is gone or no longer matches is a ghost and gets removed from
                // the index. Nodes in unloaded chunks are kept.
                if (ghost(next, node)) {
                    // Ghosts are marked seen, so each is reported once per trace and never walked
                    // through.
                    ghosts.add(next);
                    continue;
                }

                went.add(node.pos);
                if (segment) {
                    queue.add(next);
                    // The inlet has depth 0 and each segment is one more than the node that
                    // reached it.
                    depth.put(node.pos, depth.get(pos.asLong()) + 1);
                } else if (found.add(next)) {
                    // An outlet takes the depth of the segment it touches, e.g. 1 beside the first
                    // segment.
                    reached.put(next.asLong(), depth.get(pos.asLong()));
                }
            }
        }
        return new ArrayList<>(found);
    }
}
