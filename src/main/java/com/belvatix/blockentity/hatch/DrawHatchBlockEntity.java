/*
 * Presents the fluid handler in front of the hatch as a read-only tank. source resolves that
 * neighbour through a capability cache that is rebuilt when the facing changes. The inner Window
 * answers every read live: the first slot with fluid in it picks the shown resource, and the
 * amounts of that resource across all source slots are summed. Fill, insert, extract and
 * setContents do nothing; only drain removes fluid, pulling the shown resource from the source in
 * its own committed transaction. Nothing is ticked or saved, because no contents are held here.
 */
package com.belvatix.blockentity.hatch;

import com.belvatix.block.MachineBlock;
import com.belvatix.compat.FluidUnifier;
import com.belvatix.fluid.FluidTank;
import com.belvatix.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jspecify.annotations.Nullable;

/** Fluid hatch that shows, read-only, the fluid of the handler in front and drains from it. */
public class DrawHatchBlockEntity extends FluidHatchBlockEntity {
    /**
     * Capability lookup for the neighbour, reused until the facing changes.
     */
    private @Nullable BlockCapabilityCache<ResourceHandler<FluidResource>, @Nullable Direction> front;
    private @Nullable Direction frontFacing;

    public DrawHatchBlockEntity(BlockPos pos, BlockState state) {
        // The factory receives the hatch being built, so the cast lets it create the inner Window
        // bound to that instance.
        super(ModBlockEntities.DRAW_HATCH.get(), pos, state,
                hatch -> ((DrawHatchBlockEntity) hatch).new Window());
    }

    /** The fluid handler on the facing side. Another draw hatch there is ignored. */
    public @Nullable ResourceHandler<FluidResource> source() {
        // On the client there is no source, so the Window reads as empty.
        if (!(level instanceof ServerLevel server)) return null;
        var facing = getBlockState().getValue(MachineBlock.FACING);
        var at = worldPosition.relative(facing);
        // Otherwise two draw hatches facing each other would query each other's live windows
        // without end.
        if (!server.isLoaded(at) || server.getBlockEntity(at) instanceof DrawHatchBlockEntity) return null;
        // The cache is built on first use or after the facing changes, and it queries the
        // neighbour's face that touches this hatch.
        if (front == null || frontFacing != facing) {
            front = BlockCapabilityCache.create(Capabilities.Fluid.BLOCK, server, at,
                    facing.getOpposite());
            frontFacing = facing;
        }
        return front.getCapability();
    }

    private FluidResource shownResource() {
        var source = source();
        if (source == null) return FluidResource.EMPTY;
        // The first slot with fluid and a positive amount wins: with slots [empty, water 0, lava
        // 500, water 1000], lava is shown.
        for (int slot = 0; slot < source.size(); slot++) {
            var resource = source.getResource(slot);
            if (!resource.isEmpty() && source.getAmountAsLong(slot) > 0) return resource;
        }
        return FluidResource.EMPTY;
    }

    private long shownAmount(FluidResource resource) {
        var source = source();
        if (source == null || resource.isEmpty()) return 0L;
        long amount = 0L;
        // Sums every slot holding this resource: water 1000 and water 500 report 1500.
        for (int slot = 0; slot < source.size(); slot++) {
            if (resource.equals(source.getResource(slot))) amount += source.getAmountAsLong(slot);
        }
        return amount;
    }

    private final class Window extends FluidTank {
        Window() {
            super(Integer.MAX_VALUE, fluid -> false, false, false, () -> {});
        }

        @Override
        public FluidResource getResource(int tank) {
            var shown = shownResource();
            if (shown.isEmpty()) return shown;
            // The fluid goes through FluidUnifier.canonical, and a new resource is built only when
            // the result differs.
            Fluid ours = FluidUnifier.canonical(shown.getFluid());
            return ours == shown.getFluid() ? shown : FluidResource.of(ours);
        }

        @Override
        public long getAmountAsLong(int tank) {
            // Capped to fit an int: 3,000,000,000 reports 2147483647.
            return Math.min(Integer.MAX_VALUE, shownAmount(shownResource()));
        }

        @Override
        public int fill(Fluid fluid, int amount) {
            return 0;
        }

        @Override
        public void setContents(Fluid fluid, int amount) {
        }

        @Override
        public int drain(int amount) {
            var source = source();
            var resource = shownResource();
            // Returns 0 with no source, nothing shown or a request of zero or less.
            if (source == null || resource.isEmpty() || amount <= 0) return 0;
            try (var transaction = Transaction.openRoot()) {
                // Commits at once and returns what the source gave, which may be less than asked.
                int drained = source.extract(resource, amount, transaction);
                transaction.commit();
                return drained;
            }
        }

        @Override
        public int insert(int slot, FluidResource resource, int amount,
                TransactionContext transaction) {
            // Transactional moves report 0, so fluid leaves only through drain(int).
            return 0;
        }

        @Override
        public int extract(int slot, FluidResource resource, int amount,
                TransactionContext transaction) {
            return 0;
        }
    }

    /**
     * Nothing to update, since every read goes to the source.
     */
    @Override
    public void serverTick(ServerLevel level) {
    }

    // The shown fluid is read live from the source, so the tank contents are not saved.
    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Drops the keys after super has written its data, so no stale fluid is restored on load.
        output.discard("fluid");
        output.discard("amount");
    }

    /** The fluid currently available from the source, or null. */
    public @Nullable Fluid drawing() {
        var resource = shownResource();
        // Gives the source's raw fluid, not the canonical one the Window reports.
        return resource.isEmpty() ? null : resource.getFluid();
    }

    public long drawingAmount() {
        // The same sum the Window reports, but not capped to an int.
        return shownAmount(shownResource());
    }
}
