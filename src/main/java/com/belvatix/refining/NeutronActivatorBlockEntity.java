package com.belvatix.refining;

import com.belvatix.blockentity.MultiblockProcessingBlockEntity;
import com.belvatix.blockentity.hatch.InputTanks;
import com.belvatix.blockentity.hatch.ItemBusBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.Overclock;
import com.belvatix.recipe.ProcessingRecipe;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The activator controller, which on top of normal processing keeps a neutron energy for its
 * charge. Accelerators and burning neutron sources raise it, decay lowers it every tick, and
 * activation recipes only run while it sits inside their window.
 */
public class NeutronActivatorBlockEntity extends MultiblockProcessingBlockEntity {
    private int neutronEnergy;
    private int sourceTicks;
    private int sourceGain;
    private int lastGain;
    private int lastAcceleratorGain;

    public NeutronActivatorBlockEntity(BlockPos pos, BlockState state) {
        super(RefiningBlocks.ACTIVATOR_ENTITY.get(), pos, state);
    }

    public int neutronEnergy() {
        return neutronEnergy;
    }

    public void setNeutronEnergy(int mev) {
        // Same 0..MAX_MEV clamp as the tick update and load, so the charge never leaves that
        // range.
        this.neutronEnergy = Math.clamp(mev, 0, RefiningBalance.MAX_MEV);
        setChanged();
    }

    /** The last tick's supply, for the status line; never persisted. */
    public int lastGain() {
        return lastGain;
    }

    public int sourceTicks() {
        return sourceTicks;
    }

    /** The whole neutron budget of one server tick. */
    void stepNeutrons(ServerLevel level) {
        int gain = 0;
        // Reset every tick so the status line shows 0 while unformed or while the accelerators are
        // idle.
        lastAcceleratorGain = 0;
        if (isFormed()) {
            VoltageTier tier = structure().energyTier(level);
            int signal = level.getBestNeighborSignal(worldPosition);
            // Accelerators add nothing without an energy tier, at a full signal of 15, or below
            // IV, where acceleratorGain is 0.
            if (tier != null && signal < 15 && RefiningBalance.acceleratorGain(tier) > 0) {
                // Draw and gain shrink as the redstone signal rises; a full signal stops the accelerators.
                int draw = RefiningBalance.ACCELERATORS * RefiningBalance.acceleratorDraw(tier) * (15 - signal) / 15;
                // All or nothing: if the buffer cannot cover the whole draw, this tick gets no
                // accelerator gain. At signal 5, draw and gain are 10/15 of full, rounded down.
                if (energy() >= draw) {
                    addEnergy(-draw);
                    lastAcceleratorGain = RefiningBalance.ACCELERATORS
                            * RefiningBalance.acceleratorGain(tier) * (15 - signal) / 15;
                    gain += lastAcceleratorGain;
                }
            }
            // A new source is taken only after the last burn has ended, below full signal, and
            // while a recipe waits. A full signal does not cut short a burn already running.
            if (sourceTicks <= 0 && signal < 15 && recipeWaiting()) {
                takeSource(level);
            }
            // The tick that takes a source already counts toward its burn.
            if (sourceTicks > 0) {
                sourceTicks--;
                gain += sourceGain;
            }
        }
        lastGain = gain;
        // Decay is worked out from the charge before this tick's gain. For example, 400 MeV with
        // gain 12 sheds 11 and moves to 401.
        int next = Math.clamp((long) neutronEnergy + gain
                - RefiningBalance.decay(neutronEnergy), 0, RefiningBalance.MAX_MEV);
        // Marking only on a real change keeps a settled charge from being saved every tick.
        if (next != neutronEnergy) {
            neutronEnergy = next;
            setChanged();
        }
    }

    /** Consumes the first neutron source found in the inputs, if any, and starts its burn. */
    private void takeSource(ServerLevel level) {
        // At most one source is consumed per call: the first one in input order.
        for (ItemStack stack : inputStacks()) {
            if (stack.isEmpty()) {
                continue;
            }
            RefiningDataMaps.NeutronSource source = RefiningDataMaps.neutronSource(stack.getItem());
            if (source == null) {
                continue;
            }
            // The stack is shrunk in place, so its holder has to be found by identity, not by
            // contents.
            stack.shrink(1);
            sourceTicks = source.ticks();
            sourceGain = source.mevPerTick();
            markHolderChanged(level, stack);
            setChanged();
            return;
        }
    }

    /** The hatch that held the consumed stack has to be marked changed so it saves and syncs. */
    private void markHolderChanged(ServerLevel level, ItemStack stack) {
        // More than one holder is marked only if the same stack object appears in more than one
        // list.
        for (ItemBusBlockEntity bus : structure().inputBuses(level)) {
            if (holds(bus.stacks(), stack)) {
                bus.setChanged();
            }
        }
        for (InputTanks hatch : structure().hatches(level, InputTanks.class)) {
            if (hatch instanceof BlockEntity entity && holds(hatch.inputStacks(), stack)) {
                entity.setChanged();
            }
        }
    }

    private static boolean holds(List<ItemStack> stacks, ItemStack stack) {
        for (ItemStack held : stacks) {
            // Reference comparison: an equal but separate stack in another hatch does not count.
            if (held == stack) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Update the charge before recipes check their energy window.
        stepNeutrons(level);
        super.serverTick(level);
    }

    /** An activation recipe whose window does not contain the current energy is not planned. */
    @Override
    public Overclock.@Nullable Result plannedRun(ProcessingRecipe recipe, int parallel) {
        // Only activation recipes are gated; every other recipe goes straight to the normal
        // planning.
        if (recipe instanceof NeutronActivationRecipe activation && !activation.inWindow(neutronEnergy)) {
            return null;
        }
        return super.plannedRun(recipe, parallel);
    }

    @Override
    public void addInfo(List<Component> lines) {
        super.addInfo(lines);
        lines.add(Component.translatable("message.belvatix.neutron_energy", neutronEnergy, RefiningBalance.MAX_MEV));
        lines.add(Component.translatable("message.belvatix.neutron_gain",
                lastAcceleratorGain, sourceTicks > 0 ? sourceGain : 0, RefiningBalance.decay(neutronEnergy)));
        if (sourceTicks > 0) {
            // Rounds ticks up to whole seconds: 21 ticks show 2, 1 tick shows 1.
            lines.add(Component.translatable("message.belvatix.neutron_source_burning", (sourceTicks + 19) / 20));
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // The clamp brings a saved value outside 0..MAX_MEV back into range.
        neutronEnergy = Math.clamp(input.getIntOr("neutron_energy", 0), 0, RefiningBalance.MAX_MEV);
        // The last-gain fields are not saved; the next tick fills them in again.
        sourceTicks = input.getIntOr("source_ticks", 0);
        sourceGain = input.getIntOr("source_gain", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("neutron_energy", neutronEnergy);
        output.putInt("source_ticks", sourceTicks);
        output.putInt("source_gain", sourceGain);
    }
}
