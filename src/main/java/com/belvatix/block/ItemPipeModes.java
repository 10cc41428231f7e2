package com.belvatix.block;

import com.mojang.serialization.Codec;
import com.belvatix.conduit.Conduits;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Per-level sparse set of item-pipe positions that use round-robin mode; positions not in the
 * set use the default mode.
 */
public final class ItemPipeModes extends SavedData {
    /**
     * Saved as a plain list of packed positions. Duplicates in a loaded list collapse into one set
     * entry.
     */
    private static final Codec<ItemPipeModes> CODEC = Codec.LONG.listOf()
            .xmap(ItemPipeModes::new, modes -> modes.roundRobin.longStream().boxed().toList());
    public static final SavedDataType<ItemPipeModes> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("belvatix", "item_pipe_modes"),
            ItemPipeModes::new, CODEC);
    private final LongOpenHashSet roundRobin = new LongOpenHashSet();

    public ItemPipeModes() {}

    private ItemPipeModes(List<Long> saved) {
        saved.forEach(roundRobin::add);
    }

    public static ItemPipeModes get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    /** Whether this pipe position is in round-robin mode. */
    public static boolean isRoundRobin(ServerLevel level, BlockPos pipe) {
        return get(level).roundRobin.contains(pipe.asLong());
    }

    /** Flips the position's mode, invalidates its routes, and returns the new flag. */
    public static boolean toggle(ServerLevel level, BlockPos pipe) {
        ItemPipeModes data = get(level);
        // remove returns true when the position was round-robin, so its negation is the new flag.
        // A default-mode position is added back.
        boolean roundRobin = !data.roundRobin.remove(pipe.asLong());
        if (roundRobin) data.roundRobin.add(pipe.asLong());
        // Marked dirty on every toggle so the flip is saved with the level.
        data.setDirty();
        // Routes through this pipe are invalidated so they are rebuilt in the new mode.
        ItemRoutes.invalidate(level, pipe);
        return roundRobin;
    }

    /** Drops the mode of a position that is no longer part of an item-pipe group. */
    static void forgetIfGone(ServerLevel level, BlockPos pipe) {
        ItemPipeModes data = get(level);
        // The group lookup runs only for positions that hold a mode.
        if (data.roundRobin.contains(pipe.asLong())
                && Conduits.inGroup(level, pipe, ItemPipeBlock.class) == null) {
            // A conduit bundle with no conduits found at the position keeps its mode.
            if (level.getBlockState(pipe).getBlock() instanceof ConduitBundleBlock
                    && Conduits.at(level, pipe).isEmpty()) return;
            data.roundRobin.remove(pipe.asLong());
            data.setDirty();
        }
    }
}
