/*
 * Exposes a fluid pipe to outside blocks as a single slot that always reads empty, with a capacity
 * equal to the pipe's per-tick rate. Fluids the pipe carries are accepted, and insertions are
 * handed to the server's FluidNet for this position. A thread-local flag stops insertions nested
 * inside routing. Extraction always yields 0.
 */
package com.belvatix.compat;

import com.belvatix.block.FluidPipeBlock;
import com.belvatix.fluid.FluidNet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jspecify.annotations.Nullable;

/**
 * The {@link ResourceHandler} a fluid pipe offers to external blocks: insertion
 * is routed into the pipe network. Extraction is never offered.
 */
final class FluidPipeHandler implements ResourceHandler<FluidResource> {

    /** Set while an insertion is being routed, so re-entrant calls insert nothing. */
    private static final ThreadLocal<Boolean> ROUTING = ThreadLocal.withInitial(() -> false);

    private final Level level;
    private final BlockPos pos;
    private final FluidPipeBlock pipe;
    /**
     * May be null. It is passed unchanged to the network as the side the fluid enters from.
     */
    private final @Nullable Direction side;

    FluidPipeHandler(Level level, BlockPos pos, FluidPipeBlock pipe, @Nullable Direction side) {
        this.level = level;
        this.pos = pos;
        this.pipe = pipe;
        this.side = side;
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public FluidResource getResource(int index) {
        return FluidResource.EMPTY;
    }

    @Override
    public long getAmountAsLong(int index) {
        return 0;
    }

    @Override
    public long getCapacityAsLong(int index, FluidResource resource) {
        // The capacity ignores the resource and is the pipe's rate.
        return pipe.mbPerTick();
    }

    @Override
    public boolean isValid(int index, FluidResource resource) {
        return pipe.carries(resource.getFluid());
    }

    @Override
    public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
        // Accepts nothing while already routing on this thread, for empty or non-positive input,
        // or on a client level.
        if (ROUTING.get() || resource.isEmpty() || amount <= 0
                || !(level instanceof ServerLevel server)) return 0;
        ROUTING.set(true);
        try {
            return FluidNet.get(server).insertFromOutside(
                    server, pos, pipe, resource, amount, side, 1, transaction);
        } finally {
            // Clearing the flag in finally keeps a thrown exception from leaving it set, which
            // would make every later insert on this thread return 0.
            ROUTING.set(false);
        }
    }

    @Override
    public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
        return 0;
    }
}
