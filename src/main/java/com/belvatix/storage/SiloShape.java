package com.belvatix.storage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * A found, valid silo: a column of core segments inside a 3x3 shell, with a full
 * cap below and above. The shell is casing, valves and exactly one controller;
 * glass is allowed in the walls beside the column but not in the caps.
 */
public record SiloShape(BlockPos bottomCore, int cores, long capacity, BlockPos controller,
        List<BlockPos> valves) {
    public static final int MAX_CORES = 12;

    /** Builds the silo from the first core found in the 3x3x3 around pos. */
    public static @Nullable SiloShape around(Level level, BlockPos pos) {
        // Unloaded positions are skipped; when several cores are near, the first one in scan order
        // is used.
        for (var near : BlockPos.betweenClosed(pos.offset(-1, -1, -1), pos.offset(1, 1, 1)))
            if (level.isLoaded(near) && core(level.getBlockState(near)) != null)
                return of(level, near.immutable());
        return null;
    }

    /** Walks the column down from any core, then up, and checks the shell around it. */
    public static @Nullable SiloShape of(Level level, BlockPos core) {
        if (!level.isLoaded(core))
            return null;
        var bottom = core;
        // The walk down stops after MAX_CORES steps below the start, so a very tall column still
        // ends here.
        while (core(level.getBlockState(bottom.below())) != null && core.getY() - bottom.getY() < MAX_CORES)
            bottom = bottom.below();
        long capacity = 0;
        int cores = 0;
        for (var at = bottom; core(level.getBlockState(at)) instanceof SiloTier tier; at = at.above()) {
            // A 13th core rejects the whole silo rather than capping it.
            if (++cores > MAX_CORES)
                return null;
            capacity += tier.millibuckets;
        }

        BlockPos controller = null;
        var valves = new ArrayList<BlockPos>();
        // The layer at dy -1 is the bottom cap and dy == cores is the top cap; each layer is 3x3.
        for (int dy = -1; dy <= cores; dy++) {
            boolean cap = dy == -1 || dy == cores;
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -1; dz <= 1; dz++) {
                    // The centre of a wall layer is the core column itself.
                    if (!cap && dx == 0 && dz == 0)
                        continue;
                    var at = bottom.offset(dx, dy, dz);
                    // Any unloaded shell position means no silo, not a partial one.
                    if (!level.isLoaded(at))
                        return null;
                    var state = level.getBlockState(at);
                    if (state.getBlock() instanceof SiloControllerBlock) {
                        // A second controller in the shell rejects the silo.
                        if (controller != null)
                            return null;
                        controller = at;
                    } else if (state.getBlock() instanceof SiloValveBlock) {
                        valves.add(at);
                    } else if (state.is(StorageBlocks.SILO_CASING.get()) ||
                            // Glass in the walls only, never in the caps.
                            (!cap && state.is(TankValveBlockEntity.GLASS))) {
                    } else {
                        return null;
                    }
                }
        }
        if (controller == null)
            return null;
        return new SiloShape(bottom, cores, capacity, controller, List.copyOf(valves));
    }

    private static @Nullable SiloTier core(BlockState state) {
        return state.getBlock() instanceof SiloCoreBlock block ? block.tier : null;
    }
}
