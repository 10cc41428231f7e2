package com.belvatix.blockentity.hatch;

import com.belvatix.TechyConfig;
import com.belvatix.block.HatchBlock;
import com.belvatix.blockentity.InfoProvider;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.compat.TechyEvents;
import com.belvatix.energy.EnergySink;
import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.ElectricBalance;
import com.belvatix.registry.ModBlockEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** An energy hatch: a multiblock input that buffers energy for its tier. */
public class EnergyHatchBlockEntity extends MachineBlockEntity implements EnergySink {
    private final VoltageTier tier;
    private final int amps;
    private int energy;
    /** Packets already taken this tick — a hatch's throughput is amps × its voltage. */
    private long ampsTick = -1;
    private int ampsReceived;
    /** A one-shot delayed explosion, at the block's own position. */
    private boolean pendingExplosion;

    @Override
    protected boolean explodeIfPending(ServerLevel level) {
        // The flag is cleared before the blast, so one overvoltage event detonates at most once
        // even if serverTick also sees it.
        if (!pendingExplosion) return false;
        pendingExplosion = false;
        TechyEvents.blowUp(level, worldPosition, 2F);
        return true;
    }

    public EnergyHatchBlockEntity(BlockPos pos, BlockState state) {
        this(ModBlockEntities.ENERGY_HATCH.get(), pos, state);
    }

    /** For subclasses with their own block entity type. */
    protected EnergyHatchBlockEntity(
            net.minecraft.world.level.block.entity.BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, 0);
        HatchBlock block = (HatchBlock) state.getBlock();
        this.tier = block.tier;
        // A block amperage of zero or less falls back to 2A.
        this.amps = block.amps > 0 ? block.amps : 2;
    }

    /** This hatch's amperage. */
    public int amps() { return amps; }

    public VoltageTier tier() {
        return tier;
    }

    public int energy() {
        return energy;
    }

    public int capacity() {
        // A bigger hatch holds more on-hand EU: scale the buffer with its max amperage (a 2A
        // hatch is the base tier buffer, a 64A hatch 32× it).
        return ElectricBalance.buffer(tier.voltage, 64L * (amps / 2));
    }

    /** Takes up to {@code amount} stored energy out of this hatch; returns what was taken. */
    public int drain(int amount) {
        // Never removes more than is stored. setChanged only runs when something actually moved.
        int taken = Math.min(amount, energy);
        energy -= taken;
        if (taken > 0) setChanged();
        return taken;
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Land the delayed overvoltage explosion.
        if (pendingExplosion) {
            pendingExplosion = false;
            TechyEvents.blowUp(level, worldPosition, 2F);
        }
    }


    // --- EnergySink ---

    @Override
    public int maxInputVoltage() {
        return tier.voltage;
    }

    @Override
    public int acceptPackets(int voltage, int packets, int euPerPacket) {
        // A laser hatch takes nothing over wire.
        if (((HatchBlock) getBlockState().getBlock()).laser) return 0;
        if (voltage > tier.voltage) {
            // Over the hatch's rating: explode on a later tick, unless explosions are disabled.
            if (!TechyConfig.explosions()) return 0;
            pendingExplosion = true;
            // Returning the whole request tells the sender every packet was used, so it sends no
            // more this tick.
            return packets; // consume — the packets "arrive" to detonate
        }
        // Amperage gate: only so many packets land per tick.
        if (level != null && ampsTick != level.getGameTime()) {
            ampsTick = level.getGameTime();
            ampsReceived = 0;
        }
        // Only whole packets fit. With capacity 1000, energy 900 and 32 EU packets, room is 3 and
        // the last 4 EU stay unused.
        int room = (capacity() - energy) / euPerPacket;
        int take = Math.min(packets, room);
        // The per-tick budget is shared with acceptLaser. A 2A hatch that took 2 packets by wire
        // gets nothing more by laser that tick.
        take = Math.min(take, amps - ampsReceived);
        if (take <= 0) return 0;
        ampsReceived += take;
        // Room was counted in whole packets, so energy never passes capacity here.
        energy += take * euPerPacket;
        setChanged();
        return take;
    }

    /**
     * Takes a laser transfer of packets at the given voltage, within the hatch's room and
     * per-tick amperage; over-voltage transfers are refused.
     */
    public int acceptLaser(int voltage, int packets) {
        if (voltage > tier.voltage || level == null) return 0;
        if (ampsTick != level.getGameTime()) {
            ampsTick = level.getGameTime();
            ampsReceived = 0;
        }
        // For a laser, the voltage is the size of each packet.
        int take = Math.min(packets, (capacity() - energy) / voltage);
        take = Math.min(take, amps - ampsReceived);
        if (take <= 0) return 0;
        ampsReceived += take;
        energy += take * voltage;
        setChanged();
        return take;
    }

    @Override
    public float energyFill() {
        // Stays between 0 and 1, since input stops at capacity.
        return (float) energy / capacity();
    }


    /** Reports the stored energy. */
    @Override
    public void addInfo(List<Component> lines) {
        lines.add(InfoProvider.energy(energy, capacity()));
    }


    // --- ordinary machines cannot interact with a hatch's bus ---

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
        // Only the stored energy round-trips here. A missing key loads as empty.
        energy = input.getIntOr("energy", 0);
    }

    @Override
    protected void saveAdditional(net.minecraft.world.level.storage.ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("energy", energy);
    }
}
