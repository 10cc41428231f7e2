package com.belvatix.fe;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;

import org.jspecify.annotations.Nullable;

/** Caches the FE handler next to a block on one face; rebuilt when the face, level or position changes. */
public final class FeTarget {
    private @Nullable BlockCapabilityCache<EnergyHandler, @Nullable Direction> cache;
    private @Nullable Direction face;
    private @Nullable BlockPos origin;

    /** Null when no FE handler sits on the face. */
    public @Nullable EnergyHandler get(ServerLevel level, BlockPos pos, Direction front) {
        BlockCapabilityCache<EnergyHandler, @Nullable Direction> current = cache;
        // Rebuilt whenever the cached face, level or position differs. The origin is kept
        // immutable so a mutable position from the caller cannot change the key later.
        if (current == null || face != front || current.level() != level || !pos.equals(origin)) {
            current = cache = BlockCapabilityCache.create(Capabilities.Energy.BLOCK, level,
                    pos.relative(front), front.getOpposite());
            face = front;
            origin = pos.immutable();
        }
        return current.getCapability();
    }
}
