package com.belvatix.multiblock;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Which controller owns which structure block, per level.
 *
 * <p>When two loaded controllers claim the same block, the one with the lower
 * packed position keeps it, and the other is told to recheck.
 */
public final class StructureClaims {

    /**
     * Maps packed part position to packed controller position. The origin packs to 0, which is
     * also get's default, so every get is guarded by containsKey.
     */
    private static final Map<Level, Long2LongOpenHashMap> OWNERS = new WeakHashMap<>();

    /**
     * A part of {@code parts} that someone else owns: the foreign controller,
     * and the part. {@code null} when no other controller holds any of them.
     */
    public static BlockPos @Nullable [] takenBy(Level level, BlockPos controller, LongSet parts) {
        Long2LongOpenHashMap owners = OWNERS.get(level);
        if (owners == null) return null;
        long self = controller.asLong();
        for (long part : parts) {
            if (!owners.containsKey(part)) continue;
            long owner = owners.get(part);
            if (owner == self) continue;
            var ownerPos = BlockPos.of(owner);
            // An owner counts only while it is loaded, still a controller, and still claims the
            // part. Anything else is stale.
            if (level.isLoaded(ownerPos)
                    && level.getBlockEntity(ownerPos) instanceof MultiblockControllerEntity other
                    && other.structure().claims(part)) {
                // The lower packed position wins. The entry still names the loser until claim()
                // overwrites it, and scanning goes on.
                if (Long.compare(self, owner) < 0) {
                    // This controller wins the tie; the other one is told to
                    // recheck its structure.
                    other.structure().recheckSoon();
                } else {
                    // The first part this controller loses: {owning controller, part}.
                    return new BlockPos[] {ownerPos, BlockPos.of(part)};
                }
            } else {
                owners.remove(part); // stale: the owner is unloaded, gone, or no longer claims it
            }
        }
        return null;
    }

    /** Records this controller as the owner of every part. */
    public static void claim(Level level, BlockPos controller, LongSet parts) {
        // Avoids creating an empty map for the level.
        if (parts.isEmpty()) return;
        Long2LongOpenHashMap owners = OWNERS.computeIfAbsent(level, l -> new Long2LongOpenHashMap());
        long self = controller.asLong();
        // Overwrites any previous owner. Contested parts are settled by takenBy, not here.
        for (long part : parts) owners.put(part, self);
    }

    /** Drops this controller's claims on {@code parts}, except those in {@code keep}. */
    public static void release(Level level, BlockPos controller, LongSet parts, LongSet keep) {
        if (parts.isEmpty()) return;
        Long2LongOpenHashMap owners = OWNERS.get(level);
        if (owners == null) return;
        long self = controller.asLong();
        // Only entries still naming this controller are removed, so parts since claimed by another
        // stay with it.
        for (long part : parts) if (!keep.contains(part) && owners.containsKey(part)
                && owners.get(part) == self) owners.remove(part);
        // An empty map is dropped, so size() reads 0 and takenBy returns early.
        if (owners.isEmpty()) OWNERS.remove(level);
    }

    /** The controller a part is counted under right now, or {@code null} when
     *  nobody has taken it. */
    public static @Nullable BlockPos owner(Level level, BlockPos pos) {
        var owners = OWNERS.get(level);
        return owners != null && owners.containsKey(pos.asLong())
                ? BlockPos.of(owners.get(pos.asLong())) : null;
    }

    /** How many positions are claimed in this level. */
    public static int size(Level level) {
        var owners = OWNERS.get(level);
        return owners == null ? 0 : owners.size();
    }

    private StructureClaims() {}
}
