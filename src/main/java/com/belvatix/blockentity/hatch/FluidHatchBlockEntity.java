package com.belvatix.blockentity.hatch;

import com.belvatix.block.HatchBlock;
import com.belvatix.blockentity.InfoProvider;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.fluid.FluidTank;
import com.belvatix.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * A fluid hatch: a multiblock's fluid port (input, output, steam or reservoir), holding a
 * single fluid up to a tier-scaled capacity.
 */
public class FluidHatchBlockEntity extends MachineBlockEntity {
    public static final int CAPACITY = 32_000;

    private final boolean output;
    private final FluidTank tank;
    /** Fluid lock: when on, the hatch takes only whatever fluid its tank is currently
     *  holding (or, empty, whatever first flows in) — everything else bounces off. */
    private boolean locked;
    private net.minecraft.world.level.material.@Nullable Fluid lockedFluid;
    /** A steam hatch holds only steam. */
    private final boolean steamOnly;
    /** A reservoir hatch is an infinite water source: its tank is kept full, and it takes
     *  only water. */
    private final boolean reservoir;

    public FluidHatchBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FLUID_HATCH.get(), pos, state, 0);
        // The kind decides the role: at most one of output, steam-only or reservoir holds, and
        // none of them for a plain input hatch.
        this.output = ((HatchBlock) state.getBlock()).kind == com.belvatix.multiblock.HatchKind.OUTPUT_HATCH;
        this.steamOnly = ((HatchBlock) state.getBlock()).kind == com.belvatix.multiblock.HatchKind.STEAM_HATCH;
        this.reservoir = ((HatchBlock) state.getBlock()).kind == com.belvatix.multiblock.HatchKind.RESERVOIR_HATCH;
        // The two access flags are always opposite, so input and output hatches get mirrored tank
        // access.
        this.tank = new FluidTank(
                capacity(((HatchBlock) state.getBlock()).tier), this::takes, !this.output, this.output, this::setChanged);
    }

    /** For subclasses that supply their own tank. */
    protected FluidHatchBlockEntity(
            net.minecraft.world.level.block.entity.BlockEntityType<?> type, BlockPos pos, BlockState state,
            java.util.function.Function<FluidHatchBlockEntity, FluidTank> tank) {
        super(type, pos, state, 0);
        this.output = false;
        this.steamOnly = false;
        this.reservoir = false;
        // The role flags are set before the factory runs, so the tank it builds may read them.
        this.tank = tank.apply(this);
    }

    /** Capacity for a (possibly missing) tier: {@link #CAPACITY}, doubled once per tier above LV. */
    public static int capacity(com.belvatix.energy.@Nullable VoltageTier tier) {
        // LV or below, and a missing tier, give 32,000. MV gives 64,000 and HV gives 128,000.
        return tier != null && tier.ordinal() > com.belvatix.energy.VoltageTier.LV.ordinal()
                ? CAPACITY << (tier.ordinal() - com.belvatix.energy.VoltageTier.LV.ordinal()) : CAPACITY;
    }

    public boolean isOutput() {
        return output;
    }

    public FluidTank tank() {
        return tank;
    }

    /** A steam hatch takes only steam, a reservoir only water, and a locked hatch only its
     *  locked fluid (or anything while it waits for one). */
    private boolean takes(net.minecraft.world.level.material.Fluid fluid) {
        // The steam and reservoir rules apply before the lock, so a lock cannot widen what those
        // hatches take.
        if (steamOnly && !fluid.isSame(com.belvatix.fluid.ModFluids.STEAM.get())) return false;
        if (reservoir && !fluid.isSame(net.minecraft.world.level.material.Fluids.WATER)) return false;
        // A lock with no fluid yet accepts anything; serverTick then adopts the first arrival.
        return !locked || lockedFluid == null || fluid.isSame(lockedFluid);
    }

    public boolean reservoir() {
        return reservoir;
    }

    /** Fluid-lock state. */
    public boolean locked() {
        return locked;
    }

    public net.minecraft.world.level.material.@Nullable Fluid lockedFluid() {
        return lockedFluid;
    }

    /** Flips the lock; returns the new state. */
    public boolean toggleLock() {
        locked = !locked;
        // Engaging locks to what's there now (or, if the tank is empty, to whatever flows in
        // first); disengaging drops the lock.
        lockedFluid = locked && tank.amount() > 0 ? tank.fluid() : null;
        setChanged();
        return locked;
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Reservoir: kept full, always.
        if (reservoir && tank.amount() < tank.capacity()) {
            // This overwrites whatever is there with a full tank of water on every tick it falls
            // short.
            tank.setContents(net.minecraft.world.level.material.Fluids.WATER, tank.capacity());
        }
        // Locking an empty hatch waits for the first drop.
        if (locked && lockedFluid == null && tank.amount() > 0) {
            lockedFluid = tank.fluid();
            setChanged();
        }
        // An output hatch feeds linked depot depositories and pushes its buffered fluid into
        // the fluid net on its facing side.
        if (output) depotPush.tick(level, this);
        if (output && tank.amount() > 0) {
            int drained = com.belvatix.fluid.FluidNet.get(level).push(
                    level, worldPosition, tank.fluid(), tank.amount(), outputFace());
            // Only what the net reports as taken leaves the tank.
            tank.drain(drained);
        }
    }

    /** Pushes into linked depot depositories. */
    private final com.belvatix.depot.DepotBusLinks.Pusher depotPush = new com.belvatix.depot.DepotBusLinks.Pusher();

    @Override
    public void setChanged() {
        super.setChanged();
        // setChanged can run while the super constructor is still working, before this field is
        // assigned, hence the null check.
        if (depotPush != null) depotPush.changed();
    }

    /** The lock state in words. */
    public net.minecraft.network.chat.Component lockText() {
        if (!locked) return net.minecraft.network.chat.Component.translatable("message.belvatix.hatch_unlocked");
        return lockedFluid == null
                ? net.minecraft.network.chat.Component.translatable("message.belvatix.hatch_lock_waiting")
                : net.minecraft.network.chat.Component.translatable("message.belvatix.hatch_locked",
                        lockedFluid.getFluidType().getDescription());
    }

    @Override
    protected net.minecraft.core.Direction outputFace() {
        return getBlockState().getValue(com.belvatix.block.MachineBlock.FACING);
    }

    @Override
    public void addInfo(java.util.List<net.minecraft.network.chat.Component> lines) {
        // The tank's contents, plus the lock state while locked.
        lines.add(InfoProvider.fluid(tank));
        if (locked) lines.add(lockText());
    }

    // --- Bus access is not supported ---

    @Override
    public int[] getSlotsForFace(net.minecraft.core.Direction side) {
        return NO_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, net.minecraft.core.@Nullable Direction side) {
        return false;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, net.minecraft.core.Direction side) {
        return false;
    }

    private static final int[] NO_SLOTS = new int[0];

    @Override
    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    protected net.minecraft.world.inventory.@Nullable AbstractContainerMenu createMenu(
            int containerId, net.minecraft.world.entity.player.Inventory inventory) {
        return null; // no GUI
    }

    @Override
    protected void loadAdditional(net.minecraft.world.level.storage.ValueInput input) {
        super.loadAdditional(input);
        // An absent or unparseable id loads as EMPTY.
        net.minecraft.world.level.material.Fluid fluid = input.getString("fluid")
                .map(net.minecraft.resources.Identifier::tryParse)
                .map(net.minecraft.core.registries.BuiltInRegistries.FLUID::getValue)
                .orElse(net.minecraft.world.level.material.Fluids.EMPTY);
        int amount = input.getIntOr("amount", 0);
        // The tank is reset first, so a save with no fluid clears it instead of keeping old
        // contents.
        tank.setContents(net.minecraft.world.level.material.Fluids.EMPTY, 0);
        if (fluid != net.minecraft.world.level.material.Fluids.EMPTY && amount > 0) {
            tank.setContents(fluid, amount);
        }
        locked = input.getBooleanOr("locked", false);
        // A lock whose fluid resolves to EMPTY loads as waiting (null).
        lockedFluid = input.getString("locked_fluid")
                .map(net.minecraft.resources.Identifier::tryParse)
                .map(net.minecraft.core.registries.BuiltInRegistries.FLUID::getValue)
                .filter(f -> f != net.minecraft.world.level.material.Fluids.EMPTY)
                .orElse(null);
    }

    @Override
    protected void saveAdditional(net.minecraft.world.level.storage.ValueOutput output) {
        super.saveAdditional(output);
        // An empty tank writes no keys; load reads that back as empty.
        if (tank.amount() > 0) {
            output.putString("fluid",
                    net.minecraft.core.registries.BuiltInRegistries.FLUID.getKey(tank.fluid()).toString());
            output.putInt("amount", tank.amount());
        }
        // Only true is written, since absence loads as false.
        if (locked) output.putBoolean("locked", true);
        if (lockedFluid != null) {
            output.putString("locked_fluid",
                    net.minecraft.core.registries.BuiltInRegistries.FLUID.getKey(lockedFluid).toString());
        }
    }
}
