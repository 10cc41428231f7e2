/*
 * Energy arrives only through acceptPackets, which checks the voltage and limits intake by free
 * room and by a per-game-tick packet counter. On overvoltage it may set a flag that serverTick or
 * explodeIfPending turns into an explosion. serverTick otherwise spends stored energy to reduce
 * pollution. Only energy is saved, under the key "energy".
 */
package com.belvatix.blockentity;

import com.belvatix.TechyConfig;
import com.belvatix.compat.TechyEvents;
import com.belvatix.energy.EnergySink;
import com.belvatix.machine.ElectricBalance;
import com.belvatix.pollution.Pollution;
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
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Air Scrubber: an MV machine. Each tick, if pollution is present and it has at
 * least 32 EU, it spends 32 EU to remove 25 pollution at its position. It
 * accepts at most one input packet per tick and never exports energy; an
 * overvoltage blows it up when explosions are enabled.
 */
public class AirScrubberBlockEntity extends MachineBlockEntity implements EnergySink {
    /**
     * Shared empty array, so no face exposes a slot.
     */
    private static final int[] NO_SLOTS = new int[0];

    /**
     * Stored EU; acceptPackets never adds more than the free room below the MV capacity.
     */
    private int energy;
    /**
     * Game time of the tick ampsReceived belongs to; the -1 start differs from any game time, so
     * the first accepted call resets the counter.
     */
    private long ampsTick = -1;
    /**
     * Packets accepted during the tick in ampsTick, at most 1.
     */
    private int ampsReceived;
    /**
     * Set by an overvoltage in acceptPackets and cleared by whichever of serverTick or
     * explodeIfPending handles it first; it is not saved.
     */
    private boolean pendingExplosion;

    @Override
    protected boolean explodeIfPending(ServerLevel level) {
        // The flag is cleared before the blast so it fires only once.
        if (!pendingExplosion) return false;
        pendingExplosion = false;
        TechyEvents.blowUp(level, worldPosition, 2);
        return true;
    }

    public AirScrubberBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.AIR_SCRUBBER.get(), pos, state, 0);
    }

    public int energy() {
        return energy;
    }

    @Override
    protected @Nullable SoundEvent workingSound() {
        return SoundEvents.BEACON_AMBIENT;
    }

    @Override
    public void serverTick(ServerLevel level) {
        // A tick that explodes does no scrubbing.
        if (pendingExplosion) {
            pendingExplosion = false;
            TechyEvents.blowUp(level, worldPosition, 2);
            return;
        }
        // Both conditions are required: with 31 EU the scrubber stays idle even when pollution is
        // present.
        boolean working = Pollution.at(level, worldPosition) > 0 && energy >= 32;
        if (working) {
            energy -= 32;
            Pollution.add(level, worldPosition, -25);
            setChanged();
        }
        setLit(working);
    }

    @Override
    public int maxInputVoltage() {
        return ElectricBalance.MV.tier().voltage;
    }

    @Override
    public int acceptPackets(int voltage, int packets, int euPerPacket) {
        // Above the MV voltage the result depends on the config: with explosions off it returns 0,
        // so no packets are taken; with explosions on it reports every packet as accepted.
        if (voltage > ElectricBalance.MV.tier().voltage) {
            if (!TechyConfig.explosions()) return 0;
            // Overvoltage: swallow the packets and explode on the next tick.
            pendingExplosion = true;
            return packets;
        }
        // The counter resets on the first call of each new game tick; with no level it is never
        // reset.
        if (level != null && ampsTick != level.getGameTime()) {
            ampsTick = level.getGameTime();
            ampsReceived = 0;
        }
        // Integer division counts whole packets that fit: with 100 EU of free room and 32 EU per
        // packet, room is 3. The 1 - ampsReceived term then caps the result at one packet per
        // tick.
        int room = (ElectricBalance.MV.capacity() - energy) / euPerPacket;
        int accepted = Math.min(Math.min(packets, room), 1 - ampsReceived);
        // Zero or less when the buffer is full, a packet was already taken this tick, or no
        // packets were offered.
        if (accepted <= 0) return 0;
        ampsReceived += accepted;
        energy += accepted * euPerPacket;
        setChanged();
        return accepted;
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(InfoProvider.energy(energy, ElectricBalance.MV.capacity()));
        // The pollution line is added only on the server, since Pollution.at needs a ServerLevel.
        if (level instanceof ServerLevel server)
            lines.add(Component.translatable("message.belvatix.pollution_here", Pollution.at(server, worldPosition)));
    }

    // No accessible slots.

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
        return Component.translatable("block.belvatix.air_scrubber");
    }

    @Override
    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return null; // no GUI
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing key loads as 0 EU.
        energy = input.getIntOr("energy", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("energy", energy);
    }
}
