package com.belvatix.farm;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.blockentity.hatch.EnergyHatchBlockEntity;
import com.belvatix.blockentity.hatch.ItemBusBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.fluid.FluidTank;
import com.belvatix.multiblock.BusOutput;
import com.belvatix.multiblock.IdleReason;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.multiblock.MultiblockPattern;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The shared base of the farm multiblocks: while formed and powered at {@link #minTier()} it draws
 * {@link #euPerTick()} towards a cycle of {@link #cycleTicks}, and at the end of each cycle that is
 * {@link #ready} it runs {@link #consume} and {@link #harvest} and sends the harvest to its output buses.
 */
public abstract class FarmControllerBlockEntity extends MachineBlockEntity implements MultiblockControllerEntity {
    /** Ticks between looks at a farm that is not ready. */
    private static final int RETRY_TICKS = 20;
    private static final int[] NO_SLOTS = {};

    protected final MultiblockController structure;
    /** Ticks of work done towards the current cycle. */
    private int progress;
    /** The cycle length seen on the last tick, for the progress bar. */
    private int cycle;
    /** Harvest that did not fit the output buses yet; no new cycle starts until it is out. */
    private final List<ItemStack> pending = new ArrayList<>();
    private @Nullable Component status;
    /** Whether the farm waits on {@link #ready}; it then looks again only every {@link #RETRY_TICKS}. */
    private boolean blocked;
    private long savedStampSeen = Long.MIN_VALUE;

    protected FarmControllerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, MultiblockPattern pattern) {
        super(type, pos, state, 0);
        this.structure = new MultiblockController(pattern);
    }

    /** The lowest energy hatch tier the farm runs on. */
    protected abstract VoltageTier minTier();

    protected abstract int euPerTick();

    protected abstract int cycleTicks(ServerLevel level);

    /** Why the farm cannot finish a cycle now, or null when it can. */
    protected abstract @Nullable Component ready(ServerLevel level);

    /** The cycle's yield, or null for none. Runs after {@link #consume}. */
    protected abstract @Nullable List<ItemStack> harvest(ServerLevel level);

    /** Takes what a cycle uses up; false leaves the cycle waiting. */
    protected boolean consume(ServerLevel level) {
        return true;
    }

    @Override
    public MultiblockController structure() {
        return structure;
    }

    @Override
    public void checkStructure() {
        if (level != null) {
            structure.check(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
        }
    }

    @Override
    public void serverTick(ServerLevel level) {
        boolean formed = structure.tick(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
        boolean working = false;
        if (!formed) {
            status = Component.translatable("message.belvatix.multiblock_incomplete");
        } else if (!flush(level)) {
            status = Component.translatable("message.belvatix.farm_output_full");
            structure.setIdleReason(IdleReason.OUTPUT_FULL);
        } else if (!powered(level)) {
            status = Component.translatable("message.belvatix.farm_needs_power", minTier().label());
            structure.setIdleReason(IdleReason.LOW_TIER);
        } else if (!blocked || Math.floorMod(level.getGameTime() + worldPosition.hashCode(), RETRY_TICKS) == 0) {
            cycle = Math.max(1, cycleTicks(level));
            // A cycle starts only when it could finish, so an idle farm draws no power.
            Component why = progress == 0 ? ready(level) : null;
            if (progress >= cycle) {
                finishCycle(level);
            } else if (why != null) {
                blocked = true;
                status = why;
                structure.setIdleReason(IdleReason.NO_RECIPE);
            } else if (energy(level) >= euPerTick()) {
                blocked = false;
                drainEnergy(level, euPerTick());
                progress++;
                working = true;
                status = null;
                structure.setIdleReason(IdleReason.WORKING);
                if (progress >= cycle) finishCycle(level);
            } else {
                blocked = false;
                status = Component.translatable("message.belvatix.farm_needs_power", minTier().label());
                structure.setIdleReason(IdleReason.NO_POWER);
            }
        }
        setLit(working);
        changedIfSaved();
    }

    /** Ends a full cycle: checks, uses up, harvests and delivers. Progress stays full while it waits. */
    private void finishCycle(ServerLevel level) {
        Component why = ready(level);
        blocked = why != null || !consume(level);
        if (blocked) {
            status = why;
            structure.setIdleReason(IdleReason.NO_RECIPE);
            return;
        }
        List<ItemStack> made = harvest(level);
        progress = 0;
        if (made != null) {
            for (ItemStack stack : made) {
                if (!stack.isEmpty()) pending.add(stack.copy());
            }
            flush(level);
        }
    }

    /** Moves pending harvest into the output buses, each stack whole or not at all; true once none is left. */
    private boolean flush(ServerLevel level) {
        if (pending.isEmpty()) return true;
        List<ItemBusBlockEntity> buses = structure.outputBuses(level);
        pending.removeIf(stack -> BusOutput.put(buses, List.of(stack), true) && BusOutput.put(buses, List.of(stack), false));
        return pending.isEmpty();
    }

    private boolean powered(ServerLevel level) {
        VoltageTier best = structure.energyTier(level);
        return best != null && best.ordinal() >= minTier().ordinal();
    }

    private long energy(ServerLevel level) {
        return structure.energyHatches(level).stream().mapToLong(EnergyHatchBlockEntity::energy).sum();
    }

    private void drainEnergy(ServerLevel level, int amount) {
        for (EnergyHatchBlockEntity hatch : structure.energyHatches(level)) {
            if (amount <= 0) return;
            amount -= hatch.drain(amount);
        }
    }

    /** Total of one fluid across the input hatches. */
    protected int fluid(ServerLevel level, Fluid fluid) {
        return structure.inputTanks(level).stream()
                .filter(t -> t.amount() > 0 && t.fluid().isSame(fluid))
                .mapToInt(FluidTank::amount).sum();
    }

    /** Drains up to {@code amount} mB of a fluid from the input hatches; returns what was drained. */
    protected int drainFluid(ServerLevel level, Fluid fluid, int amount) {
        int drained = 0;
        for (FluidTank tank : structure.inputTanks(level)) {
            if (drained >= amount) break;
            if (tank.amount() > 0 && tank.fluid().isSame(fluid)) {
                drained += tank.drain(amount - drained);
            }
        }
        return drained;
    }

    /** The live non-empty stacks of the input buses, bus by bus. A caller that changes one marks its bus changed. */
    protected List<ItemStack> inputs(ServerLevel level) {
        List<ItemStack> stacks = new ArrayList<>();
        for (ItemBusBlockEntity bus : structure.inputBuses(level)) {
            for (ItemStack stack : bus.stacks()) {
                if (!stack.isEmpty()) stacks.add(stack);
            }
        }
        return stacks;
    }

    /** A value that moves whenever the saved state moves. */
    protected long savedStamp() {
        return progress * 31L + pending.size();
    }

    private void changedIfSaved() {
        long stamp = savedStamp();
        if (stamp != savedStampSeen) {
            savedStampSeen = stamp;
            setChanged();
        }
    }

    @Override
    public @Nullable Component status() {
        if (status == null && structure.isFormed() && cycle > 0) {
            return Component.translatable("message.belvatix.farm_running", Math.min(100, progress * 100 / cycle));
        }
        return status;
    }

    @Override
    public float progressFill() {
        return progress > 0 && cycle > 0 ? Math.min(1f, progress / (float) cycle) : -1f;
    }

    @Override
    protected void reportIdle(IdleReason reason) {
        structure.setIdleReason(reason);
    }

    @Override
    public void addInfo(List<Component> lines) {
        Component status = status();
        if (status != null) lines.add(status);
    }

    // The buses in the shell are the farm's interface, not this block.

    @Override
    public int[] getSlotsForFace(Direction side) {
        return NO_SLOTS;
    }

    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return false;
    }

    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return false;
    }

    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return null;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        progress = input.getIntOr("farm_progress", 0);
        pending.clear();
        input.read("farm_pending", ItemStack.CODEC.listOf()).ifPresent(pending::addAll);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("farm_progress", progress);
        if (!pending.isEmpty()) output.store("farm_pending", ItemStack.CODEC.listOf(), List.copyOf(pending));
    }
}
