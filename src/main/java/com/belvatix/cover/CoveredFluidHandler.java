package com.belvatix.cover;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.machine.SideMode;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jspecify.annotations.Nullable;

/** Wraps another fluid handler with the side mode and cover rules of one side of a machine, delegating the rest
 *  to the wrapped handler. Built only when a fluid-affecting cover or a non-default side mode restricts the
 *  side. The gates read the {@link #machine}'s side mode and covers on every call. */
public final class CoveredFluidHandler implements ResourceHandler<FluidResource> {
    private final MachineBlockEntity machine;
    private final Direction side;
    private final ResourceHandler<FluidResource> inner;

    private CoveredFluidHandler(MachineBlockEntity machine, Direction side, ResourceHandler<FluidResource> inner) {
        this.machine = machine;
        this.side = side;
        this.inner = inner;
    }

    /** Wraps {@code inner} for this side, or returns it untouched when nothing here restricts the side. */
    public static @Nullable ResourceHandler<FluidResource> of(
            MachineBlockEntity machine, @Nullable Direction side, @Nullable ResourceHandler<FluidResource> inner) {
        // With no side or no handler there is nothing to gate, so the value passes straight
        // through.
        if (inner == null || side == null) {
            return inner;
        }
        // covers that gate fluids on this side
        Cover shutter = machine.cover(side);
        // Only these four cover kinds gate fluids here. Any other cover leaves the handler
        // unwrapped unless the side mode is non-default.
        boolean shuttered = shutter != null
                && (shutter.type.kind == CoverType.SHUTTER || shutter.type.kind == CoverType.FLUID_FILTER
                        || shutter.type.kind == CoverType.FLUID_TAG_FILTER || shutter.type.kind == CoverType.BRIM);
        // Whether to wrap is decided once, here. A handler returned unwrapped never gains the
        // gates later, even if a cover is added afterwards.
        if (!shuttered && machine.fluidSide(side) == SideMode.DEFAULT) {
            return inner;
        }
        return new CoveredFluidHandler(machine, side, inner);
    }

    /**
     * Read-only queries pass through ungated, so the contents stay visible even on a side that
     * refuses transfer.
     */
    @Override
    public int size() {
        return inner.size();
    }

    @Override
    public FluidResource getResource(int index) {
        return inner.getResource(index);
    }

    @Override
    public long getAmountAsLong(int index) {
        return inner.getAmountAsLong(index);
    }

    @Override
    public long getCapacityAsLong(int index, FluidResource resource) {
        return inner.getCapacityAsLong(index, resource);
    }

    @Override
    public boolean isValid(int index, FluidResource resource) {
        // Uses the same gates as insert except the brim check, which only applies when something
        // is actually inserted.
        return machine.fluidSide(side).allowsIn()
                && machine.coverAllowsFluid(side, resource)
                && inner.isValid(index, resource);
    }

    @Override
    public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
        // Checks run in order: side mode, cover filter, then brim against the inner handler. Any
        // refusal returns 0 without touching the inner handler.
        return machine.fluidSide(side).allowsIn()
                && machine.coverAllowsFluid(side, resource)
                && !machine.brimRefusesFluids(side, inner)
                ? inner.insert(index, resource, amount, transaction) : 0;
    }

    @Override
    public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
        // Extraction ignores the brim, but the cover filter applies in both directions.
        return machine.fluidSide(side).allowsOut()
                && machine.coverAllowsFluid(side, resource)
                ? inner.extract(index, resource, amount, transaction) : 0;
    }
}
