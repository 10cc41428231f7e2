/*
 * Links a silo valve to its controller by re-scanning the structure around it on a timer, and
 * answers fluid capability queries with that controller's storage.
 */
package com.belvatix.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

import org.jspecify.annotations.Nullable;

/** Routes capability calls to the controller it belongs to. */
public class SiloValveBlockEntity extends BlockEntity {

    /**
     * Shared fallback with zero capacity and no contents, so inserts and extracts on a loose valve
     * return 0.
     */
    private static final SiloStorage NOTHING = new SiloStorage(() -> {});

    private @Nullable BlockPos controller;
    /**
     * Starts at 0, so the first server tick checks at once; after that the check runs every
     * CHECK_INTERVAL ticks.
     */
    private int nextCheck;

    public SiloValveBlockEntity(BlockPos pos, BlockState state) {
        super(StorageBlocks.SILO_VALVE_ENTITY.get(), pos, state);
    }

    public void serverTick(ServerLevel level) {
        if (--nextCheck <= 0) {
            nextCheck = SiloTier.CHECK_INTERVAL;
            check(level);
        }
    }

    public void check(Level level) {
        var shape = SiloShape.around(level, worldPosition);
        // The link is kept only when the structure found lists this valve among its valves;
        // otherwise it is cleared.
        controller = shape != null && shape.valves().contains(worldPosition) ? shape.controller() : null;
    }

    /** The controller's storage, or an empty storage when not part of a silo. */
    public ResourceHandler<FluidResource> handler() {
        // Looked up on every call, so a removed or replaced controller falls back to NOTHING
        // without waiting for the next check.
        if (controller != null && level != null
                && level.getBlockEntity(controller) instanceof SiloControllerBlockEntity silo) {
            return silo.storage();
        }
        return NOTHING;
    }
}
