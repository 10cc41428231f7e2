/*
 * Runs a multiblock drilling tower that turns stored energy into fluid pumped from the chunk's
 * deposit. On each server tick it checks the structure, tops up its buffer from the energy
 * hatches, and works out this rig's share of the deposit's rate after maintenance wear. It pumps
 * only if the whole amount fits in the output tanks and one cycle's energy is stored. Energy and
 * maintenance state are saved, while the pumped amount is reset every tick and drives the lit
 * state, the status line and deposit depletion.
 */
package com.belvatix.blockentity;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.hatch.EnergyHatchBlockEntity;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;
import com.belvatix.machine.FluidDeposits;
import com.belvatix.machine.MachineDamage;
import com.belvatix.maintenance.MaintenanceTracker;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.multiblock.Multiblocks;
import com.belvatix.registry.ModBlockEntities;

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
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The drilling tower turns energy into pump cycles. Sitting over a deposit, it pumps the
 * deposit's rate (split between every rig on it) into its output hatches while they have room,
 * paying 120 RF per pump cycle.
 */
public class OilRigBlockEntity extends MachineBlockEntity implements MultiblockControllerEntity, MachineDamage {
    /**
     * Charged once per pumping tick no matter how many mB are pumped, so a rig on a thin share
     * pays the same as one on a rich deposit.
     */
    private static final int RF_PER_DROP = 120;

    private static final int[] NO_SLOTS = new int[0];

    private final MultiblockController structure = new MultiblockController(Multiblocks.OIL_DRILLING_RIG);
    /**
     * Buffered RF, filled from the energy hatches up to capacity() and saved under the key energy.
     */
    private int energy;
    /** mB pumped the last tick, for the status line. */
    private int pumping;

    public OilRigBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.OIL_RIG.get(), pos, state, 0);
    }

    @Override
    public MultiblockController structure() {
        return structure;
    }

    @Override
    public void checkStructure() {
        if (level != null) {
            // Facing comes from the block state, so the pattern is checked in the direction the
            // controller points; nothing happens before the entity has a level.
            structure.check(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
        }
    }

    public int pumping() {
        return pumping;
    }

    // --- Maintenance ----------------------------------------------------------

    private final MaintenanceTracker maintenance = new MaintenanceTracker();

    public MaintenanceTracker maintenance() {
        return maintenance;
    }

    @Override
    public float damage() {
        return maintenance.damage();
    }

    private int capacity() {
        // Tied to the per-cycle cost, so changing RF_PER_DROP also rescales the buffer: 120 × 64 =
        // 7680 RF.
        return RF_PER_DROP * 64; // 64 pump cycles
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Taken before anything changes so the end of the tick can tell whether energy moved.
        int beforeEnergy = energy;
        // Cleared first so an unformed or stalled tick reports zero instead of the previous tick's
        // amount.
        pumping = 0;
        boolean formed = structure.tick(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
        if (formed) {
            for (EnergyHatchBlockEntity hatch : structure.energyHatches(level)) {
                // Each hatch is asked only for the room left, so hatches are drained in list order
                // and later ones give nothing once the buffer is full.
                if (energy < capacity()) {
                    energy += hatch.drain(capacity() - energy);
                }
            }
            // The deposit's rate is shared between every rig on it; no deposit, nothing to pump.
            // A tower that maintenance stops pumps nothing.
            FluidDeposits.Deposit deposit = FluidDeposits.at(level, ChunkPos.containing(worldPosition));
            // Integer division: a rate of 50 split between 2 rigs gives 25 mB, while a rate
            // smaller than the rig count gives 0 and the tick pumps nothing.
            int mb = deposit == null ? 0
                    : deposit.rate() / FluidDeposits.rigs(
                            level, ChunkPos.containing(worldPosition), worldPosition);
            // Wear divides the share and the cast truncates: 25 mB with a duration factor of 1.5
            // becomes 16 mB.
            if (!maintenance.allowsWork(level, structure)) {
                mb = 0;
            } else if (mb > 0) {
                // Wear slows pumping, but never below 1 mB.
                mb = Math.max(1, (int) (mb / maintenance.durationFactor(level, structure)));
            }
            List<FluidTank> outputs = structure.outputTanks(level);
            // Oil is used when there is no deposit; mb is 0 in that case, so nothing is pumped
            // either way.
            Fluid fluid = deposit == null ? ModFluids.get(FluidKind.OIL) : deposit.kind().fluid();
            int fits = FluidTank.room(outputs, fluid);
            // All or nothing: the full share must fit across the tanks and one cycle's energy must
            // be stored, otherwise nothing is filled, charged or reported to the deposit.
            if (mb > 0 && fits >= mb && energy >= RF_PER_DROP) {
                energy -= RF_PER_DROP;
                int left = mb;
                // Tanks are filled in list order, each taking what it can of the remainder.
                for (FluidTank tank : outputs) {
                    if (left <= 0) {
                        break;
                    }
                    left -= tank.fill(fluid, left);
                }
                pumping = mb;
                // Both deposit calls run only on a tick that pumped, passing the amount taken and
                // the rig's position.
                FluidDeposits.pumped(level, ChunkPos.containing(worldPosition), mb);
                FluidDeposits.working(level, ChunkPos.containing(worldPosition), worldPosition);
                maintenance.worked(level, structure, 1);
            }
        }
        // Runs even when the structure is not formed; a true result pushes a block update to
        // clients.
        if (maintenance.sync(level, structure)) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
        setLit(pumping > 0);
        // Passes whether the rig pumped or its energy moved during this tick.
        changedWhile(pumping > 0 || energy != beforeEnergy);
    }

    @Override
    protected @Nullable SoundEvent workingSound() {
        return SoundEvents.PISTON_EXTEND;
    }

    /** What this rig is doing, as shown in its info lines. */
    @Override
    public @Nullable Component status() {
        if (!structure.isFormed()) {
            return Component.translatable("message.belvatix.multiblock_incomplete");
        }
        // On a non-server level the deposit stays null, so once the structure is formed a client
        // always falls through to the idle message.
        FluidDeposits.Deposit deposit = level instanceof ServerLevel server
                ? FluidDeposits.at(server, ChunkPos.containing(worldPosition)) : null;
        if (level instanceof ServerLevel && deposit == null) {
            return Component.translatable("message.belvatix.deposit_none_here");
        }
        // The ServerLevel cast is reached only when deposit is non-null, and that happens only on
        // a server level.
        return pumping > 0 && deposit != null
                ? Component.translatable("message.belvatix.deposit_pumping", pumping,
                        Component.translatable("deposit.belvatix." + deposit.kind().id))
                        .append(FluidDeposits.remainingNote((ServerLevel) level, ChunkPos.containing(worldPosition)))
                : Component.translatable("message.belvatix.oil_rig_idle");
    }

    @Override
    public float energyFill() {
        // Fraction of the 7680 RF buffer that is filled, for example 3840 RF gives 0.5.
        return (float) energy / capacity();
    }

    @Override
    public int pollutionPerSecond() {
        return 200;
    }

    @Override
    public void addInfo(List<Component> out) {
        Component status = status();
        if (status != null) {
            out.add(status);
        }
        if (level != null) {
            Component line = maintenance.statusLine(level, structure);
            if (line != null) {
                out.add(line);
            }
        }
        out.add(InfoProvider.energy(energy, capacity()));
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return NO_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int index, ItemStack stack, @Nullable Direction side) {
        return false;
    }

    @Override
    public boolean canTakeItemThroughFace(int index, ItemStack stack, Direction side) {
        return false;
    }

    @Override
    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return null;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing key loads as 0; pumping is not saved and starts again at 0 on the next tick.
        energy = input.getIntOr("energy", 0);
        maintenance.load(input);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("energy", energy);
        maintenance.save(output);
    }
}
