/*
 * Registers item and fluid capability providers for the two port blocks, each handing out a
 * Through handler that forwards to the block behind the port. Through holds a supplier rather than
 * a handler, so every method looks up the capability behind the port again through behind(). When
 * that lookup fails, or the index is past the target's current size, the method gives the empty
 * resource, zero or false. A sideless query gets no handler at all.
 */
package com.belvatix.block;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jspecify.annotations.Nullable;

/**
 * Forwards item or fluid capability requests to whatever sits on the opposite
 * side, and reports nothing (the empty resource) when nothing's behind. Skips
 * other wall ports behind it so two ports facing each other don't recurse.
 */
public class WallPortBlock extends Block {
    /**
     * Stored at construction; registration below does not read this flag and is keyed by the block
     * instances passed in.
     */
    public final boolean fluid;

    public WallPortBlock(BlockBehaviour.Properties properties, boolean fluid) {
        super(properties);
        this.fluid = fluid;
    }

    /**
     * Call this during capability registration with the two port block instances: itemPort gets
     * only the item capability and fluidPort only the fluid one, and a null side gets no handler
     * because there is no opposite face to forward to.
     */
    public static void registerCapabilities(RegisterCapabilitiesEvent event, Block itemPort, Block fluidPort) {
        event.registerBlock(Capabilities.Item.BLOCK,
                (level, pos, state, ignored, side) -> side == null ? null
                        : new Through<>(() -> behind(level, pos, side, Capabilities.Item.BLOCK), ItemResource.EMPTY),
                itemPort);
        event.registerBlock(Capabilities.Fluid.BLOCK,
                (level, pos, state, ignored, side) -> side == null ? null
                        : new Through<>(() -> behind(level, pos, side, Capabilities.Fluid.BLOCK), FluidResource.EMPTY),
                fluidPort);
    }

    /**
     * Example: a query on the NORTH face of a port at pos reads pos.relative(SOUTH) and asks that
     * block for the capability on NORTH. An unloaded position counts as nothing behind, and so
     * does another wall port.
     */
    private static <T> @Nullable T behind(Level level, BlockPos pos, Direction side,
                                          BlockCapability<T, @Nullable Direction> cap) {
        BlockPos far = pos.relative(side.getOpposite());
        if (!level.isLoaded(far)) return null;
        BlockState state = level.getBlockState(far);
        if (state.getBlock() instanceof WallPortBlock) return null;
        // Query the block behind with the same side the request came from.
        return level.getCapability(cap, far, side);
    }

    /**
     * A null target behaves like a handler with no slots, so callers see an empty inventory or
     * tank rather than a missing capability.
     */
    private record Through<T extends Resource>(Supplier<@Nullable ResourceHandler<T>> target, T empty)
            implements ResourceHandler<T> {
        @Override
        public int size() {
            ResourceHandler<T> t = target.get();
            return t == null ? 0 : t.size();
        }

        @Override
        public T getResource(int index) {
            ResourceHandler<T> t = target.get();
            // The index is checked against the target's size at the moment of the call, because
            // the block behind may have changed since the caller last read size(); out-of-range
            // reads give the empty resource.
            return t == null || index >= t.size() ? empty : t.getResource(index);
        }

        @Override
        public long getAmountAsLong(int index) {
            ResourceHandler<T> t = target.get();
            return t == null || index >= t.size() ? 0 : t.getAmountAsLong(index);
        }

        @Override
        public long getCapacityAsLong(int index, T resource) {
            ResourceHandler<T> t = target.get();
            return t == null || index >= t.size() ? 0 : t.getCapacityAsLong(index, resource);
        }

        @Override
        public boolean isValid(int index, T resource) {
            ResourceHandler<T> t = target.get();
            // False whenever the target is unreachable or the index is out of range, so nothing
            // can be judged valid for a slot that does not exist.
            return t != null && index < t.size() && t.isValid(index, resource);
        }

        @Override
        public int insert(int index, T resource, int amount, TransactionContext transaction) {
            ResourceHandler<T> t = target.get();
            // Insert and extract pass the caller's transaction straight through, so a rollback
            // also undoes the change in the block behind; an unreachable target moves nothing and
            // returns 0.
            return t == null || index >= t.size() ? 0 : t.insert(index, resource, amount, transaction);
        }

        @Override
        public int extract(int index, T resource, int amount, TransactionContext transaction) {
            ResourceHandler<T> t = target.get();
            return t == null || index >= t.size() ? 0 : t.extract(index, resource, amount, transaction);
        }
    }
}
