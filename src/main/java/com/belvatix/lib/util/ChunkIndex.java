package com.belvatix.lib.util;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

import org.jspecify.annotations.Nullable;

/**
 * Objects keyed to the chunk columns they touch.
 * <p>
 * Each object records the chunks it was indexed under at add time, so removal
 * doesn't assume the geometry stayed the same meanwhile. Chunks are keyed by
 * {@code ChunkPos.pack}.
 */
public final class ChunkIndex<T> {

    private final Long2ObjectOpenHashMap<ReferenceOpenHashSet<T>> byChunk = new Long2ObjectOpenHashMap<>();

    /** Index {@code value} under the chunk holding {@code pos}, recording the chunk in {@code owned}. */
    public void add(long pos, T value, @Nullable LongSet owned) {
        // The arithmetic shift floors toward negative infinity, so block x = -1 lands in chunk -1
        // and x = 17 in chunk 1.
        long chunk = ChunkPos.pack(BlockPos.getX(pos) >> 4, BlockPos.getZ(pos) >> 4);
        // When owned already holds this chunk, the value is already in that bucket, so the add is
        // skipped. With owned null nothing is recorded, and remove cannot find this entry later.
        if (owned != null && !owned.add(chunk)) return;
        byChunk.computeIfAbsent(chunk, k -> new ReferenceOpenHashSet<>(2)).add(value);
    }

    /** Remove {@code value} from every chunk bucket recorded in {@code owned}. */
    public void remove(T value, LongSet owned) {
        for (LongIterator it = owned.iterator(); it.hasNext(); ) {
            long chunk = it.nextLong();
            ReferenceOpenHashSet<T> bucket = byChunk.get(chunk);
            // Empty buckets are dropped so the map never keeps a key with no objects.
            if (bucket != null && bucket.remove(value) && bucket.isEmpty()) byChunk.remove(chunk);
        }
        // Cleared so the set describes nothing once the value is gone, and a later add records
        // afresh.
        owned.clear();
    }

    /** Removes and returns the objects indexed under {@code packedChunk}, or an empty list if none. */
    public Collection<T> take(long packedChunk) {
        ReferenceOpenHashSet<T> bucket = byChunk.remove(packedChunk);
        // The bucket is already detached from the map, so later adds to this chunk start a new
        // one. List.of() is immutable.
        return bucket == null ? List.of() : bucket;
    }

    public void clear() {
        byChunk.clear();
    }

    public int size() {
        int n = 0;
        for (ReferenceOpenHashSet<T> bucket : byChunk.values()) n += bucket.size();
        return n;
    }
}
