package com.belvatix.blockentity;

import com.belvatix.block.MachineBlock;
import com.belvatix.block.PrimitiveFurnaceBlock;
import com.belvatix.multiblock.Multiblocks;
import com.belvatix.registry.MachineMultiblocks;
import com.belvatix.registry.ModBlocks;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.CombinedResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandlerUtil;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.WorldlyContainerWrapper;

import org.jspecify.annotations.Nullable;

/**
 * A hatch in the coke oven's brick walls. It owns NOTHING: it finds the controller — a formed Coke Oven
 * within reach — and exposes that controller's items and creosote to capability lookups on the hatch,
 * because a pipe can only ever talk to a block.
 * <p>
 * The controller search is NOT free (it scans a 125-block cube), so a failed search is remembered for a
 * while, keeping frequent capability queries from rescanning each time.
 */
public class CokeOvenHatchBlockEntity extends BlockEntity {

    /** Every this many ticks the hatch pushes the oven's contents out into neighbouring blocks. */
    public static final int PUSH_INTERVAL = 20;
    /**
     * Each push moves at most 64 items and 1,000 mB per neighbouring face.
     */
    public static final int PUSH_ITEMS = 64, PUSH_MB = 1_000;

    private @Nullable BlockPos ovenPos;

    public CokeOvenHatchBlockEntity(BlockPos pos, BlockState state) {
        super(MachineMultiblocks.COKE_OVEN_HATCH_ENTITY.get(), pos, state);
    }

    // ==== Controller ==============================================================================

    /** The formed coke oven this hatch belongs to, if there is one. */
    public @Nullable PrimitiveFurnaceBlockEntity oven() {
        return oven(false);
    }

    /**
     * Until when a failed search says "no" before trying again. {@code Long.MIN_VALUE} = no recent miss.
     */
    private long missUntil = Long.MIN_VALUE;
    /**
     * 20 ticks is one second at the normal tick rate.
     */
    private static final int MISS_TICKS = 20;

    private @Nullable PrimitiveFurnaceBlockEntity oven(boolean fresh) {
        if (level == null) return null;
        // The remembered position is checked again on each call: the oven may be gone or no longer
        // formed.
        if (ovenPos != null && level.getBlockEntity(ovenPos) instanceof PrimitiveFurnaceBlockEntity oven
                && oven.structure().isFormed()) {
            return oven;
        }
        ovenPos = null;
        long now = level.getGameTime();
        // A fresh lookup (the tick push) skips the failure cache and looks again.
        if (!fresh && now < missUntil) return null;
        // Set before the search. A hit also sets ovenPos, and that is checked first on later
        // calls.
        missUntil = now + MISS_TICKS;
        // Find it: the hatch must lie in the controller's pattern, so check the controllers within reach.
        for (BlockPos at : BlockPos.betweenClosed(worldPosition.offset(-2, -2, -2), worldPosition.offset(2, 2, 2))) {
            if (!(level.getBlockEntity(at) instanceof PrimitiveFurnaceBlockEntity oven)) continue;
            if (oven.kind() != PrimitiveFurnaceBlock.Kind.COKE_OVEN
                    || !oven.structure().isFormed()) continue;
            Direction facing = oven.getBlockState().getValue(MachineBlock.FACING);
            // The hatch belongs to this oven only if its own position is one of the oven's 'X'
            // positions.
            if (!Multiblocks.COKE_OVEN.positionsOf(level, at, facing, 'X').contains(worldPosition)) continue;
            // betweenClosed reuses one mutable position while iterating, so it must be copied
            // before being kept.
            ovenPos = at.immutable();
            return oven;
        }
        return null;
    }

    // ==== What the controller serves ==============================================================

    /** The controller's items as seen from its up and down faces, combined into one handler. */
    public @Nullable ResourceHandler<ItemResource> items() {
        PrimitiveFurnaceBlockEntity oven = oven();
        return oven == null ? null : both(oven);
    }

    /**
     * Built fresh on each call; both faces are merged so one handler reaches every slot those
     * faces expose.
     */
    private static ResourceHandler<ItemResource> both(PrimitiveFurnaceBlockEntity oven) {
        return new CombinedResourceHandler<>(new WorldlyContainerWrapper(oven, Direction.UP),
                new WorldlyContainerWrapper(oven, Direction.DOWN));
    }

    /** The controller's creosote tank. */
    public @Nullable ResourceHandler<FluidResource> creosote() {
        PrimitiveFurnaceBlockEntity oven = oven();
        return oven == null ? null : oven.creosoteTank();
    }

    // ==== Tick ====================================================================================

    /** The oven found on the last push, so capabilities are invalidated when it changes. */
    private @Nullable BlockPos lastOven;

    public void serverTick(ServerLevel level) {
        // Spread the pushes of different hatches across the interval.
        if (level.getGameTime() % PUSH_INTERVAL != Math.floorMod(worldPosition.hashCode(), PUSH_INTERVAL)) return;
        PrimitiveFurnaceBlockEntity oven = oven(true);
        BlockPos now = oven == null ? null : oven.getBlockPos();
        // Covers gaining, losing or switching ovens. Because it runs only on push ticks,
        // capability holders may see a stale oven for up to 20 ticks.
        if (!Objects.equals(now, lastOven)) {
            lastOven = now;
            level.invalidateCapabilities(worldPosition);
        }
        if (oven == null) return;
        ResourceHandler<ItemResource> items = both(oven);
        for (Direction face : Direction.values()) {
            BlockPos next = worldPosition.relative(face);
            BlockState there = level.getBlockState(next);
            // Not inwards: back to the oven's own brickwork, or into a hopper that feeds this hatch.
            if (there.is(ModBlocks.COKE_OVEN_BRICKS.get()) || there.is(ModBlocks.COKE_OVEN.get())
                    || there.is(MachineMultiblocks.COKE_OVEN_HATCH.get())
                    || there.getBlock() instanceof HopperBlock && there.getValue(HopperBlock.FACING) == face.getOpposite()) {
                continue;
            }
            ResourceHandler<ItemResource> itemTarget = level.getCapability(
                    Capabilities.Item.BLOCK, next, face.getOpposite());
            if (itemTarget != null) ResourceHandlerUtil.moveStacking(items, itemTarget, r -> true, PUSH_ITEMS, null);
            ResourceHandler<FluidResource> fluidTarget = level.getCapability(
                    Capabilities.Fluid.BLOCK, next, face.getOpposite());
            if (fluidTarget != null)
                ResourceHandlerUtil.move(oven.creosoteTank(), fluidTarget, r -> true, PUSH_MB, null);
        }
    }
}
