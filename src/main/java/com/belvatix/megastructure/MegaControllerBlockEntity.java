package com.belvatix.megastructure;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.blockentity.hatch.DynamoHatchBlockEntity;
import com.belvatix.blockentity.hatch.EnergyHatchBlockEntity;
import com.belvatix.blockentity.hatch.ItemBusBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.fluid.FluidTank;
import com.belvatix.multiblock.IdleReason;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.multiblock.MultiblockPattern;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

/**
 * The shared base of the megastructure controllers: a multiblock shell whose hatches supply
 * fluids, energy and items.
 */
public abstract class MegaControllerBlockEntity extends MachineBlockEntity implements MultiblockControllerEntity {

    protected final MultiblockController structure;
    /** The controller exposes no slots to pipes. */
    private static final int[] NO_SLOTS = {};

    protected MegaControllerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
            MultiblockPattern pattern) {
        super(type, pos, state, 0);
        this.structure = new MultiblockController(pattern);
    }

    @Override
    public MultiblockController structure() {
        return structure;
    }

    @Override
    public void checkStructure() {
        // level is null before the block entity is placed in a world; the cache is cleared either
        // way.
        if (level != null) {
            structure.check(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
        }
        // Clearing here lets a re-formed shell's hatches show up within the same tick.
        hatchCache.clear();
    }

    // -- Hatch lookups, cached for one game tick --
    //
    // Each kind of hatch is looked up from the shell at most once per tick; a structure
    // check clears the cache.

    private final Map<String, List<?>> hatchCache = new HashMap<>();
    /**
     * This sits below any game time, so the first lookup always starts a fresh cache.
     */
    private long hatchesAt = Long.MIN_VALUE;

    /**
     * Because the cast is unchecked, each key must always be used with the same element type.
     */
    @SuppressWarnings("unchecked")
    private <T> List<T> cachedHatches(ServerLevel level, String key, Supplier<List<T>> lookUp) {
        long now = level.getGameTime();
        if (now != hatchesAt) {
            hatchCache.clear();
            hatchesAt = now;
        }
        // List.copyOf takes an immutable snapshot and throws on null elements, so a lookup must
        // never return nulls.
        return (List<T>) hatchCache.computeIfAbsent(key, k -> List.copyOf(lookUp.get()));
    }

    /** The shell's fluid tanks, found once a tick and then reused. */
    protected List<FluidTank> inputTanks(ServerLevel level) {
        return cachedHatches(level, "tanks", () -> structure.inputTanks(level));
    }

    private List<EnergyHatchBlockEntity> energyHatches(ServerLevel level) {
        return cachedHatches(level, "energy", () -> structure.energyHatches(level));
    }

    private List<DynamoHatchBlockEntity> dynamoHatches(ServerLevel level) {
        return cachedHatches(level, "dynamos", () -> structure.dynamoHatches(level));
    }

    // -- Save notification --
    //
    // A subclass reports a stamp of the state it saves; when the stamp moves, the block
    // entity is marked changed.

    /** A value that changes whenever the state this station saves changes. */
    protected long savedStamp() {
        return 0L;
    }

    /** Marks the block entity changed if {@link #savedStamp()} moved since the last check. */
    protected void changedIfSaved() {
        long stamp = savedStamp();
        // savedStamp starts at Long.MIN_VALUE, so the first check marks the entity changed once.
        // With the default stamp of 0 it never fires again.
        if (stamp != savedStamp) {
            savedStamp = stamp;
            setChanged();
        }
    }

    private long savedStamp = Long.MIN_VALUE;

    public boolean isFormed() {
        return structure.isFormed();
    }

    @Override
    protected void reportIdle(IdleReason reason) {
        structure.setIdleReason(reason);
    }

    /** Ticks the structure. Call at the top of a subclass tick. */
    protected boolean tickStructure(ServerLevel level) {
        return structure.tick(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
    }

    /** Total of one fluid across the shell's input hatches. */
    protected int fluid(ServerLevel level, Fluid fluid) {
        // Empty tanks are skipped before their fluid is compared.
        return inputTanks(level).stream()
                .filter(t -> t.amount() > 0 && t.fluid().isSame(fluid))
                .mapToInt(FluidTank::amount).sum();
    }

    /** Takes {@code amount} mB of a fluid from the shell's input hatches; returns the drained amount. */
    protected int drainFluid(ServerLevel level, Fluid fluid, int amount) {
        int drained = 0;
        for (FluidTank tank : inputTanks(level)) {
            // The loop stops once the request is met. drain() reports what each tank actually
            // gave, so the result falls short when the shell runs dry. An amount of 0 or less
            // drains nothing.
            if (drained >= amount) {
                break;
            }
            if (tank.amount() > 0 && tank.fluid().isSame(fluid)) {
                drained += tank.drain(amount - drained);
            }
        }
        return drained;
    }

    /** Total energy buffered across the shell's energy hatches. */
    protected long energy(ServerLevel level) {
        return energyHatches(level).stream().mapToLong(EnergyHatchBlockEntity::energy).sum();
    }

    /** Takes up to {@code amount} energy across the shell's energy hatches. */
    protected void drainEnergy(ServerLevel level, long amount) {
        for (EnergyHatchBlockEntity hatch : energyHatches(level)) {
            if (amount <= 0) {
                return;
            }
            // Hatches take an int, so a large request is clamped per hatch. For example,
            // 3,000,000,000 asks the first hatch for 2,147,483,647 and the rest from the next
            // hatch.
            amount -= hatch.drain((int) Math.min(Integer.MAX_VALUE, amount));
        }
    }

    /**
     * Whether the shell's best energy hatch meets {@code tier}.
     */
    protected boolean powered(ServerLevel level, VoltageTier tier) {
        // null means there is no energy hatch, so the shell is not powered. Tiers compare by
        // ordinal, so VoltageTier must list tiers from lowest to highest.
        VoltageTier best = structure.energyTier(level);
        return best != null && best.ordinal() >= tier.ordinal();
    }

    /** FE the shell's dynamos can still take. */
    protected long dynamoRoom(ServerLevel level) {
        return dynamoHatches(level).stream()
                .mapToLong(d -> d.capacity() - d.energy()).sum();
    }

    /**
     * Pushes {@code amount} FE out through the shell's dynamos; returns the amount taken.
     */
    protected long fillDynamos(ServerLevel level, long amount) {
        long left = amount;
        for (DynamoHatchBlockEntity dynamo : dynamoHatches(level)) {
            if (left <= 0) {
                break;
            }
            // Applies the same int clamp as drainEnergy.
            left -= dynamo.fill((int) Math.min(Integer.MAX_VALUE, left));
        }
        // Whatever the dynamos refused stays with the caller; nothing is buffered here.
        return amount - left;
    }

    protected List<ItemBusBlockEntity> inputBuses(ServerLevel level) {
        return cachedHatches(level, "in", () -> structure.inputBuses(level));
    }

    protected List<ItemBusBlockEntity> outputBuses(ServerLevel level) {
        return cachedHatches(level, "out", () -> structure.outputBuses(level));
    }

    @Override
    protected @Nullable SoundEvent workingSound() {
        return SoundEvents.BEACON_AMBIENT;
    }

    // -- Prober info --

    @Override
    public void addInfo(List<Component> lines) {
        Component status = status();
        if (status != null) {
            lines.add(status);
        }
        // The status line shows even on an unformed shell; subtype detail appears only when
        // formed.
        if (!structure.isFormed()) {
            return;
        }
        moreInfo(lines);
    }

    /** Subtype lines. Runs only when formed. */
    protected void moreInfo(List<Component> lines) {}

    // The buses in the shell are the station's interface, not this block.

    @Override
    public int[] getSlotsForFace(Direction side) {
        // Returns one shared empty array, so pipes see no slots on the controller block.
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
}
