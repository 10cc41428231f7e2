package com.belvatix.space;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.blockentity.hatch.EnergyHatchBlockEntity;
import com.belvatix.blockentity.hatch.ItemBusBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.fluid.FluidTank;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The Space Elevator's controller. Once formed in the Overworld, powered at its tier and
 * linked to an orbit station, it runs the modules on its ports each tick.
 */
public class SpaceElevatorBlockEntity extends MachineBlockEntity implements MultiblockControllerEntity, StationOwner.Held {
    private final MultiblockController structure = new MultiblockController(SpaceElevator.PATTERN);
    /**
     * Both counters are reset at the start of every tick and read by status().
     */
    private int working;  // modules that worked this tick
    private int modules;  // modules found on the ports
    private @Nullable Component problem;
    /** When set, used in place of the station check. */
    private @Nullable Boolean pinnedLink;
    private boolean linkedSeen;
    private long linkedAt = Long.MIN_VALUE / 2;
    private List<BlockPos> ports = List.of();
    private long portsAt = -1;

    public SpaceElevatorBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType) OrbitalBlocks.SPACE_ELEVATOR_ENTITY.get(), pos, state, 0);
    }

    @Override
    public MultiblockController structure() {
        return structure;
    }

    @Override
    public void checkStructure() {
        // level is null until the entity is placed in a world, and the check is skipped then.
        if (level != null) structure.check(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
    }

    @Override
    protected @Nullable SoundEvent workingSound() {
        return SoundEvents.BEACON_AMBIENT;
    }

    private final StationOwner owner = new StationOwner();

    @Override
    public StationOwner stationOwner() {
        return owner;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Only the station owner is saved. The pinned link, the caches and the counters start over
        // after a load.
        owner.load(input);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        owner.save(output);
    }

    /**
     * Pins the link state. Null, the default, leaves it to the station check.
     */
    public void pinLink(@Nullable Boolean linked) {
        pinnedLink = linked;
    }

    /** Whether this elevator's owner has an orbit station, unless the state is pinned. */
    public boolean linked(ServerLevel level) {
        // When unpinned this always asks the station registry; linkedNow is the cached form used
        // each tick.
        return pinnedLink != null ? pinnedLink
                : OrbitStation.hasStation(level.getServer(), owner.key(level));
    }

    /** The link state, re-checked at most once every 20 ticks. */
    private boolean linkedNow(ServerLevel level) {
        if (pinnedLink != null) return pinnedLink;
        long now = level.getGameTime();
        if (now - linkedAt >= 20 || now < linkedAt) {
            linkedSeen = linked(level);
            linkedAt = now;
        }
        return linkedSeen;
    }

    /**
     * Checks the structure, dimension, power and station link, then runs the modules on
     * the ports. The block is lit while any module worked this tick.
     */
    @Override
    public void serverTick(ServerLevel level) {
        // Clearing these first means status() shows only this tick's result, and a null problem
        // means the elevator ran.
        working = 0;
        modules = 0;
        problem = null;
        Direction facing = getBlockState().getValue(MachineBlock.FACING);
        boolean formed = structure.tick(level, worldPosition, facing);
        // The energy tier is looked up only for a formed structure.
        VoltageTier tier = formed ? structure.energyTier(level) : null;
        // Only the first failing check is reported, and the later ones, including the station
        // lookup, are skipped.
        if (!formed) {
            problem = Component.translatable("message.belvatix.multiblock_incomplete");
        } else if (!level.dimension().equals(Level.OVERWORLD)) {
            problem = Component.translatable("message.belvatix.elevator_overworld");
        } else if (tier == null || tier.ordinal() < SpaceElevator.TIER.ordinal()) {
            problem = Component.translatable("message.belvatix.elevator_needs_power", SpaceElevator.TIER.label());
        } else if (!linkedNow(level)) {
            problem = Component.translatable("message.belvatix.elevator_no_station");
        } else {
            // The port positions are looked up again only after the structure was re-checked.
            if (portsAt != structure.checkCount()) {
                // Copied, so the cached positions stay fixed until the next structure check.
                ports = List.copyOf(SpaceElevator.PATTERN.positionsOf(level, worldPosition, facing, SpaceElevator.PORT));
                portsAt = structure.checkCount();
            }
            for (BlockPos port : ports) {
                // A port holding a plain casing or no module entity is skipped and not counted in
                // modules.
                if (level.getBlockEntity(port) instanceof ElevatorModuleBlockEntity module) {
                    modules++;
                    // Modules receive the hatch tier, which is at least UV here.
                    if (module.work(this, level, tier)) working++;
                }
            }
        }
        // Unlit whenever a problem was found, since working then stays 0.
        setLit(working > 0);
    }

    // --- Hatches ---------------------------------------------------------------------

    public List<ItemBusBlockEntity> outputBuses(ServerLevel level) {
        return structure.outputBuses(level);
    }

    public List<ItemBusBlockEntity> inputBuses(ServerLevel level) {
        return structure.inputBuses(level);
    }

    public List<FluidTank> inputTanks(ServerLevel level) {
        return structure.inputTanks(level);
    }

    public List<FluidTank> outputTanks(ServerLevel level) {
        return structure.outputTanks(level);
    }

    /** How much of a fluid the input tanks hold, summed. */
    public int fluid(ServerLevel level, Fluid fluid) {
        // Adds up only tanks holding the same fluid, and gives 0 with no input hatches.
        return structure.inputTanks(level).stream()
                .filter(t -> t.fluid().isSame(fluid))
                .mapToInt(FluidTank::amount).sum();
    }

    /** Drains a fluid from whichever input tanks hold it, in turn. */
    public void drainFluid(ServerLevel level, Fluid fluid, int amount) {
        // Counts down by what each drain returned. If the tanks hold too little, the rest stays
        // undrained and nothing reports it.
        for (FluidTank tank : structure.inputTanks(level)) {
            if (amount <= 0) return;
            if (tank.fluid().isSame(fluid)) amount -= tank.drain(amount);
        }
    }

    /**
     * The energy stored across all the Energy Hatches.
     */
    public long energy(ServerLevel level) {
        // Summed as long values, so several full hatches do not overflow an int.
        return structure.energyHatches(level).stream().mapToLong(EnergyHatchBlockEntity::energy).sum();
    }

    /** Drains energy from the Energy Hatches in turn. */
    public void drainEnergy(ServerLevel level, int amount) {
        // Counts down by what each hatch gave and stops once the amount is met. A shortfall is
        // left as it is.
        for (EnergyHatchBlockEntity hatch : structure.energyHatches(level)) {
            if (amount <= 0) return;
            amount -= hatch.drain(amount);
        }
    }

    // --- Read-out --------------------------------------------------------------------

    /** No slots: the controller holds no items. */
    @Override
    public int[] getSlotsForFace(Direction side) {
        return NO_SLOTS;
    }

    private static final int[] NO_SLOTS = {};

    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return false;
    }

    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return false;
    }

    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    /** No menu; the status read-out stands in for one. */
    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        // Returns null, so no container menu opens for this block.
        return null;
    }

    @Override
    public @Nullable Component status() {
        if (problem != null) return problem;
        // Shows this tick's count of working modules and of modules found.
        return Component.translatable("message.belvatix.elevator_status", working, modules);
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(status());
    }
}
