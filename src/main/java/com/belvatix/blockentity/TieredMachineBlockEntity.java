package com.belvatix.blockentity;

import com.belvatix.TechyConfig;
import com.belvatix.compat.TechyEvents;
import com.belvatix.energy.EnergySink;
import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.ElectricBalance;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The shared body of the single-block voltage machines: a 2 A receiver with a
 * buffer sized from its tier's voltage, which explodes on over-voltage when
 * explosions are enabled. Subclasses add the work and inventories.
 */
public abstract class TieredMachineBlockEntity extends MachineBlockEntity implements EnergySink {
    /** The most packets accepted per game tick. */
    private static final int MAX_AMPS = 2;

    protected final VoltageTier tier;
    /** Stored EU. */
    protected int energy;

    /** The game tick the received packets are counted for. */
    private long ampsTick = -1;
    /**
     * Packets counted during ampsTick, reset when the game time moves on.
     */
    private int ampsReceived;
    /** An over-voltage hit waiting for the server tick to blow it. */
    private boolean pendingExplosion;

    @Override
    protected boolean explodeIfPending(ServerLevel level) {
        if (!pendingExplosion) {
            return false;
        }
        // Cleared before blowing, so one over-voltage hit explodes only once.
        pendingExplosion = false;
        TechyEvents.blowUp(level, worldPosition, 2f);
        return true;
    }

    protected TieredMachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
                                       int slotCount, VoltageTier tier) {
        super(type, pos, state, slotCount);
        this.tier = tier;
    }

    /** Stored EU. */
    public int energy() {
        return energy;
    }

    /** The most EU this machine buffers. */
    protected int capacity() {
        return ElectricBalance.buffer(tier.voltage, 64L);
    }

    /** Spends stored EU on work; returns whether it all was there. */
    protected boolean useEnergy(int eu) {
        // Never spends part of the amount: either all of it is taken or none.
        if (energy < eu) {
            return false;
        }
        energy -= eu;
        return true;
    }

    /**
     * Detonates a pending over-voltage hit. Returns whether it blew.
     */
    protected boolean explodeIfOvervolted(ServerLevel level) {
        if (!pendingExplosion) {
            return false;
        }
        // Cleared before blowing, so one over-voltage hit explodes only once.
        pendingExplosion = false;
        TechyEvents.blowUp(level, worldPosition, 2f);
        return true;
    }

    @Override
    public int maxInputVoltage() {
        return tier.voltage;
    }

    @Override
    public int acceptPackets(int voltage, int packets, int euPerPacket) {
        // With explosions off, over-voltage packets are refused. With explosions on, they are all
        // reported taken but nothing is stored, and the blast waits for the server tick.
        if (voltage > tier.voltage) {
            if (!TechyConfig.explosions()) {
                return 0;
            }
            pendingExplosion = true;
            return packets;
        }
        // Without a level the counter never resets.
        if (level != null && ampsTick != level.getGameTime()) {
            ampsTick = level.getGameTime();
            ampsReceived = 0;
        }
        // euPerPacket must be positive. For example, 250 EU of room at 32 EU per packet gives a
        // room of 7.
        int room = (capacity() - energy) / euPerPacket;
        // Capped at 2 packets per game tick. With 5 offered and a room of 7, the first call of a
        // tick takes 2.
        int accepted = Math.min(Math.min(packets, room), MAX_AMPS - ampsReceived);
        if (accepted <= 0) {
            return 0;
        }
        ampsReceived += accepted;
        energy += accepted * euPerPacket;
        setChanged();
        return accepted;
    }

    @Override
    public int acceptGenerated(int voltage, int eu) {
        if (voltage > maxInputVoltage()) {
            return 0;
        }
        // Generated EU skips the amp limit, and the result is clamped at 0 when energy already
        // meets capacity.
        int taken = Math.max(0, Math.min(eu, capacity() - energy));
        if (taken > 0) {
            energy += taken;
            setChanged();
        }
        return taken;
    }

    /** How full the buffer is, for bars and comparators. */
    @Override
    public float energyFill() {
        return (float) energy / capacity();
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        energy = input.getIntOr("energy", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("energy", energy);
    }
}
