/*
 * Runs a powered water pump. acceptPackets stores incoming LV energy, at most one packet per game
 * tick, and flags an explosion when the voltage exceeds LV. Each server tick first handles a
 * pending explosion. Then, with a water source directly below, at least 4 energy and a tank that
 * is not full, it spends 4 energy for 100 mB of water, and finally it offers the whole tank to the
 * fluid net. Energy and water are saved; the explosion flag and the per-tick packet count are not.
 */
package com.belvatix.blockentity;

import com.belvatix.TechyConfig;
import com.belvatix.compat.TechyEvents;
import com.belvatix.energy.EnergySink;
import com.belvatix.fluid.FluidNet;
import com.belvatix.fluid.FluidTank;
import com.belvatix.machine.ElectricBalance;
import com.belvatix.registry.ModBlockEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Electric pump for water only: above a water source block, powered at LV, it
 * fills its tank and pushes the water into the fluid net.
 */
public class PumpBlockEntity extends MachineBlockEntity implements EnergySink {

    private static final int[] NO_SLOTS = new int[0];

    private int energy;

    /** Game tick of the current amp count (one packet per tick). */
    private long ampsTick = -1;

    /**
     * Packets accepted during ampsTick; acceptPackets caps this at one.
     */
    private int ampsReceived;

    /** Set by an over-voltage hit: explodes on the next tick. */
    private boolean pendingExplosion;

    @Override
    protected boolean explodeIfPending(ServerLevel level) {
        if (!pendingExplosion) {
            return false;
        }
        pendingExplosion = false;
        TechyEvents.blowUp(level, worldPosition, 2f);
        return true;
    }

    private final FluidTank water = new FluidTank(16_000,
            f -> f.isSame(Fluids.WATER), false, true, this::setChanged);

    public PumpBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PUMP.get(), pos, state, 0);
    }

    public FluidTank waterTank() {
        return water;
    }

    /** A water source must sit directly beneath. */
    public boolean hasWaterSource() {
        // With no level there is nothing to inspect, so the pump does not work.
        if (level == null) {
            return false;
        }
        FluidState below = level.getFluidState(worldPosition.below());
        return below.is(FluidTags.WATER) && below.isSource();
    }

    public int energy() {
        return energy;
    }

    @Override
    protected @Nullable SoundEvent workingSound() {
        return SoundEvents.BUBBLE_COLUMN_WHIRLPOOL_AMBIENT;
    }

    @Override
    public void serverTick(ServerLevel level) {
        // An explosion takes the whole tick: nothing is pumped or pushed.
        if (pendingExplosion) {
            pendingExplosion = false;
            TechyEvents.blowUp(level, worldPosition, 2f);
            return;
        }
        boolean pumping = false;
        // Pumping is skipped when the tank is full, so no energy is spent on water that cannot be
        // stored.
        if (hasWaterSource() && energy >= 4 && water.amount() < water.capacity()) {
            energy -= 4;
            water.fill(Fluids.WATER, 100);
            pumping = true;
        }
        // Runs even on ticks without pumping, so stored water keeps flowing into the net.
        water.drain(FluidNet.get(level).push(level, worldPosition, Fluids.WATER, water.amount()));
        setLit(pumping);
    }

    @Override
    public int maxInputVoltage() {
        return ElectricBalance.LV.tier().voltage;
    }

    @Override
    public int acceptPackets(int voltage, int packets, int euPerPacket) {
        // Over-voltage: with explosions disabled every packet is refused; otherwise all packets
        // are claimed and the pump explodes on its next tick.
        if (voltage > ElectricBalance.LV.tier().voltage) {
            if (!TechyConfig.explosions()) {
                return 0;
            }
            pendingExplosion = true; // over-voltage explodes
            return packets;
        }
        // Starts a fresh count on the first call in each game tick. ampsTick starts at -1, so the
        // first call with a level always resets.
        if (level != null && ampsTick != level.getGameTime()) {
            ampsTick = level.getGameTime();
            ampsReceived = 0;
        }
        // Whole packets that fit in free space: e.g. 100 free EU with 32 EU packets gives room 3,
        // yet the one-packet-per-tick limit still allows only 1.
        int room = (ElectricBalance.LV.capacity() - energy) / euPerPacket;
        int accepted = Math.min(Math.min(packets, room), 1 - ampsReceived);
        if (accepted <= 0) {
            return 0;
        }
        ampsReceived += accepted;
        energy += accepted * euPerPacket;
        setChanged();
        return accepted;
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(InfoProvider.fluid(water));
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return NO_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return false;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return false;
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("block.belvatix.electric_pump");
    }

    @Override
    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inv) {
        return null;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        energy = input.getIntOr("energy", 0);
        // Clamped to the 16,000 mB capacity; the fluid is always restored as water.
        water.setContents(Fluids.WATER,
                Math.min(water.capacity(), input.getIntOr("water", 0)));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("energy", energy);
        output.putInt("water", water.amount());
    }
}
