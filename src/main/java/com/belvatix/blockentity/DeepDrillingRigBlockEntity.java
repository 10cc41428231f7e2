/*
 * Each server tick the rig checks its multiblock and, if the structure is formed, refills its EU
 * buffer from the energy hatches. It then works out its share of the chunk's deposit rate and
 * applies the maintenance gate and slowdown. When a full tick's EU is stored and the output tanks
 * have room for the whole amount, it pays the EU, fills the tanks in order, and reports the amount
 * and this rig to FluidDeposits and one tick of work to maintenance. The per-tick pumping value
 * drives the lit state, the status text and the info lines. Energy and maintenance state are saved
 * and loaded together.
 */
package com.belvatix.blockentity;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.hatch.EnergyHatchBlockEntity;
import com.belvatix.fluid.FluidTank;
import com.belvatix.machine.DrillingRigTier;
import com.belvatix.machine.FluidDeposits;
import com.belvatix.machine.MachineDamage;
import com.belvatix.maintenance.MaintenanceTracker;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.registry.MachineMultiblocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The Deep Drilling Rig core. Pumps the host chunk's fluid deposit into the structure's output
 * tanks. A deposit's rate is shared between every rig over it; a barren chunk produces nothing.
 */
public class DeepDrillingRigBlockEntity extends MachineBlockEntity implements MultiblockControllerEntity, MachineDamage {

    /**
     * A single shared empty array, returned for every face, so no slot can be reached from
     * outside.
     */
    private static final int[] NO_SLOTS = {};

    private final DrillingRigTier rig;
    private final MultiblockController structure;
    private final MaintenanceTracker maintenance = new MaintenanceTracker();
    /**
     * Filled only up to capacity() from hatches; persisted under "energy".
     */
    private int energy;

    /** Last tick's pumping rate for the gauge. */
    private int pumping;

    public DeepDrillingRigBlockEntity(BlockPos pos, BlockState state) {
        super(MachineMultiblocks.DRILLING_RIG.get(), pos, state, 0);
        // The tier must be resolved before the structure, because the pattern is chosen per tier.
        this.rig = MachineMultiblocks.rigTierOf(state.getBlock());
        this.structure = new MultiblockController(MachineMultiblocks.rigPattern(rig));
    }

    public DrillingRigTier rig() {
        return rig;
    }

    public MaintenanceTracker maintenance() {
        return maintenance;
    }

    @Override
    public float damage() {
        return maintenance.damage();
    }

    @Override
    public MultiblockController structure() {
        return structure;
    }

    @Override
    public void checkStructure() {
        if (level != null) structure.check(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
    }

    public int pumping() {
        return pumping;
    }

    /**
     * Multiplied before the integer halving, so an odd multiplier rounds down: multiplier 3 gives
     * 300, multiplier 1 gives 100.
     */
    @Override public int pollutionPerSecond() { return 200 * rig.rateMultiplier / 2; }

    private int capacity() {
        // The buffer holds 64 ticks of work; for example, 32 EU per tick gives 2048.
        return rig.euPerTick * 64;
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Snapshot used at the end to decide whether the block must be marked changed.
        int energyBefore = energy;
        // Reset every tick so a tick that pumps nothing reports 0 to the gauge and the status.
        pumping = 0;
        boolean formed = structure.tick(level, worldPosition,
                getBlockState().getValue(MachineBlock.FACING));

        if (formed) {
            for (EnergyHatchBlockEntity hatch : structure.energyHatches(level)) {
                // Each hatch is asked only for the remaining room, in list order; once the buffer
                // is full, later hatches are skipped.
                if (energy < capacity()) energy += hatch.drain(capacity() - energy);
            }

            ChunkPos column = ChunkPos.containing(worldPosition);
            // A null deposit means a barren chunk and a rate of 0. Otherwise the rate is split
            // with integer division before the tier multiplier: rate 10 over 3 rigs gives 3, and
            // with multiplier 2 gives 6. Rate 2 over 3 rigs gives 0.
            FluidDeposits.Deposit deposit = FluidDeposits.at(level, column);
            // A field is shared by every rig over its chunk; each gets an equal share.
            int rate = deposit == null ? 0
                    : (deposit.rate() / FluidDeposits.rigs(level, column, worldPosition))
                            * rig.rateMultiplier;
            // Wear first: a machine that may not work draws nothing, worn ones draw slower.
            if (!maintenance.allowsWork(level, structure)) {
                rate = 0;
            } else if (rate > 0) {
                // Dividing by the wear factor can round a positive rate down to 0, so it is
                // floored at 1. For example, rate 6 with factor 4 gives 1, and rate 1 with factor
                // 2 also gives 1.
                rate = Math.max(1, (int) (rate / maintenance.durationFactor(level, structure)));
            }

            // The whole tick's pump must fit the output tanks' room; otherwise nothing is drawn
            // from the field.
            if (deposit != null && rate > 0 && energy >= rig.euPerTick) {
                Fluid fluid = deposit.kind().fluid();
                List<FluidTank> outputs = structure.outputTanks(level);
                // Free space for this particular fluid, summed across all output tanks.
                int room = FluidTank.room(outputs, fluid);
                // All or nothing: if the tanks cannot take the whole rate, no EU is spent and the
                // field is not drawn.
                if (room >= rate) {
                    // The EU cost is flat per tick, whatever the rate.
                    energy -= rig.euPerTick;
                    int left = rate;
                    for (FluidTank output : outputs) {
                        if (left <= 0) break;
                        // Each tank's fill result is subtracted from what is left, with tanks
                        // taken in list order.
                        left -= output.fill(fluid, left);
                    }
                    pumping = rate;
                    FluidDeposits.pumped(level, column, rate);
                    FluidDeposits.working(level, column, worldPosition);
                    maintenance.worked(level, structure, 1);
                }
            }
        }

        // The block update is sent only when the maintenance sync reports a change.
        if (maintenance.sync(level, structure)) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
        setLit(pumping > 0);
        // The block is marked changed when it pumped or its stored energy moved.
        changedWhile(pumping > 0 || energy != energyBefore);
    }

    @Override
    protected @Nullable SoundEvent workingSound() {
        return SoundEvents.PISTON_EXTEND;
    }

    /** "Incomplete", "no deposit here", "pumping", or "idle". */
    @Override
    public @Nullable Component status() {
        if (!structure.isFormed()) return Component.translatable("message.belvatix.multiblock_incomplete");
        // Deposits are looked up only on a server level. On a client the deposit stays null, so
        // the result is always the idle message, and the later cast to ServerLevel is reached only
        // when a deposit was found.
        FluidDeposits.Deposit deposit = level instanceof ServerLevel server
                ? FluidDeposits.at(server, ChunkPos.containing(worldPosition)) : null;
        if (level instanceof ServerLevel && deposit == null)
            return Component.translatable("message.belvatix.deposit_none_here");
        return pumping > 0 && deposit != null
                ? Component.translatable("message.belvatix.deposit_pumping", pumping,
                        Component.translatable("deposit.belvatix." + deposit.kind().id))
                        .append(FluidDeposits.remainingNote(
                                (ServerLevel) level, ChunkPos.containing(worldPosition)))
                : Component.translatable("message.belvatix.oil_rig_idle");
    }

    @Override
    public float energyFill() {
        // Ratio from 0 to 1 of the buffer against capacity().
        return (float) energy / capacity();
    }

    @Override
    public void addInfo(java.util.List<net.minecraft.network.chat.Component> lines) {
        Component status = status();
        if (status != null) lines.add(status);
        if (level != null) {
            Component maintenanceLine = maintenance.statusLine(level, structure);
            if (maintenanceLine != null) lines.add(maintenanceLine);
        }
        // The energy line is always added, after the optional status and maintenance lines.
        lines.add(InfoProvider.energy(energy, capacity()));
    }

    // -----------------------------------------------------------------------
    // Item- and container-less: the rig moves fluid through its own wiring only.
    // -----------------------------------------------------------------------

    @Override
    public int[] getSlotsForFace(net.minecraft.core.Direction side) {
        return NO_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, net.minecraft.world.item.ItemStack stack,
                                           net.minecraft.core.@Nullable Direction side) {
        return false;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, net.minecraft.world.item.ItemStack stack,
                                          net.minecraft.core.Direction side) {
        return false;
    }

    @Override
    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    protected net.minecraft.world.inventory.@Nullable AbstractContainerMenu createMenu(
            int containerId, Inventory inventory) {
        return null;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing key loads as an empty buffer.
        this.energy = input.getIntOr("energy", 0);
        maintenance.load(input);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("energy", energy);
        maintenance.save(output);
    }
}
