package com.belvatix.lifesupport;

import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.jspecify.annotations.Nullable;

/**
 * The oxygen map: which cells each distributor is currently filling, per
 * dimension. {@link #filled} looks a position up in the recorded rooms.
 * The map is cleared when the server stops.
 */
public final class OxygenRooms {

    /** dimension -> distributor pos -> the room it is filling. */
    private static final Map<ResourceKey<Level>, Map<BlockPos, LongSet>> ROOMS = new ConcurrentHashMap<>();

    static {
        // The map is static and outlives a server, so it must be emptied or a later world would
        // see stale rooms.
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent e) -> ROOMS.clear());
    }

    private OxygenRooms() {}

    /**
     * Flood the open cells around {@code start}, or {@code null} if the flood
     * reaches an unloaded chunk, leaves the build height, or exceeds
     * {@code maxCells}.
     */
    public static @Nullable LongSet flood(ServerLevel level, BlockPos start, int maxCells) {
        LongSet seen = new LongOpenHashSet();
        LongArrayFIFOQueue frontier = new LongArrayFIFOQueue();
        // Seeded with the six neighbours, so start's own block doesn't decide whether the flood
        // begins.
        for (Direction dir : Direction.values()) frontier.enqueue(BlockPos.offset(start.asLong(), dir));
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        while (!frontier.isEmpty()) {
            long at = frontier.dequeueLong();
            // A cell can be queued many times; only the first visit counts.
            if (seen.contains(at)) continue;
            p.set(at);
            // Tested before open(), so even a wall cell in an unloaded chunk or past build height
            // aborts the flood.
            if (!level.isLoaded(p) || level.isOutsideBuildHeight(p)) return null;
            // Closed cells are walls: neither recorded nor expanded.
            if (!open(level.getBlockState(p), level, p)) continue;
            seen.add(at);
            // With maxCells 2048, the flood aborts on the 2049th open cell.
            if (seen.size() > maxCells) return null;
            for (Direction dir : Direction.values()) frontier.enqueue(BlockPos.offset(at, dir));
        }
        // Empty when all six neighbours are closed.
        return seen;
    }

    /** Whether the air can walk through this cell. */
    public static boolean open(BlockState state, ServerLevel level, BlockPos pos) {
        if (state.isAir()) return true;
        // Doors and trapdoors go by their OPEN property, whatever their shape.
        if (state.hasProperty(BlockStateProperties.OPEN)) return state.getValue(BlockStateProperties.OPEN);
        // Blocks without a full collision box, such as slabs and fences, let air through.
        return !state.isCollisionShapeFullBlock(level, pos);
    }

    /** Record (or replace) the room {@code distributor} is filling. */
    public static void set(Level level, BlockPos distributor, LongSet room) {
        // An immutable copy is stored so a mutable key can't change under the map.
        ROOMS.computeIfAbsent(level.dimension(), d -> new ConcurrentHashMap<>()).put(distributor.immutable(), room);
    }

    /** Forget a distributor (it broke or lost power); the room drops at once. */
    public static void clear(Level level, BlockPos distributor) {
        Map<BlockPos, LongSet> map = ROOMS.get(level.dimension());
        if (map != null) map.remove(distributor);
    }

    /** Whether a position currently breathes. */
    public static boolean filled(Level level, BlockPos pos) {
        Map<BlockPos, LongSet> map = ROOMS.get(level.dimension());
        if (map == null) return false;
        long at = pos.asLong();
        // Walks every room in the dimension, so overlapping rooms are fine.
        for (LongSet room : map.values()) if (room.contains(at)) return true;
        return false;
    }
}
