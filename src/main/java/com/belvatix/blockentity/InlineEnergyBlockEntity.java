package com.belvatix.blockentity;

import com.belvatix.TechyConfig;
import com.belvatix.block.InlineEnergyBlock;
import com.belvatix.block.MachineBlock;
import com.belvatix.compat.TechyEvents;
import com.belvatix.energy.EnergyNet;
import com.belvatix.energy.EnergySink;
import com.belvatix.energy.EnergySource;
import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.ElectricBalance;
import com.belvatix.registry.PowerRegistry;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/** A diode or a power monitor: takes energy at the back and sends it out the front; the monitor also emits redstone. */
public class InlineEnergyBlockEntity extends MachineBlockEntity implements EnergySink, EnergySource {

    public enum Kind {
        DIODE(2),
        POWER_MONITOR(4);

        public final int amps;

        Kind(int amps) {
            this.amps = amps;
        }
    }

    /** What the rating button cycles through, smallest first. */
    public static final int[] DIODE_AMPS = {1, 2, 4, 8, 16};

    private static final int[] NO_SLOTS = new int[0];
    /** Redstone and the info line follow what actually moved over this many ticks. */
    private static final int WINDOW = 20;

    private final Kind kind;
    private final @Nullable VoltageTier tier;

    private int amps;

    // ---- sink half: a packet buffer -------------------------------------------

    /** Voltage the buffer stays at until it runs dry, so rounding can't shuffle it. */
    private int voltage;

    /** Energy waiting for the next whole-packet send. */
    private int energy;

    /** The game tick that {@link #ampsReceived} counts for. */
    private long ampsTick = -1L;

    /** Packets sinked this tick, against {@link #amps} for this tick only. */
    private int ampsReceived;

    /** Over-voltage arrived: blow up on the next tick. */
    private boolean pendingExplosion;

    // ---- both halves: the monitor's readout -----------------------------------

    private long windowSent;
    /**
     * Ticks counted into the current window.
     */
    private int windowTicks;

    /** Average output over the last {@link #WINDOW} ticks, for the gauge. */
    private int euPerTick;

    /** Redstone: how full the monitor's last window was of what it could have moved. */
    private int signal;

    public InlineEnergyBlockEntity(BlockPos worldPosition, BlockState blockState) {
        super(PowerRegistry.INLINE_ENERGY.get(), worldPosition, blockState, 0);
        // The block has to be an InlineEnergyBlock, or this cast fails.
        InlineEnergyBlock block = (InlineEnergyBlock) blockState.getBlock();
        this.kind = block.kind;
        this.tier = block.tier;
        this.amps = kind.amps;
    }

    @Override
    protected boolean explodeIfPending(ServerLevel level) {
        if (!pendingExplosion) {
            return false;
        }
        pendingExplosion = false;
        TechyEvents.blowUp(level, worldPosition, 2f);
        return true;
    }

    // ---- menu / gauge ---------------------------------------------------------

    public int amps() {
        return amps;
    }

    /** Steps to the next rating in {@link #DIODE_AMPS}, wrapping back round after the last. */
    public int cycleAmps() {
        // A rating not in the list leaves i at the end, and the next step is then index 1, which
        // is 2. From 16, i is 4 and the rating wraps to 1.
        int i = 0;
        while (i < DIODE_AMPS.length && DIODE_AMPS[i] != amps) i++;
        amps = DIODE_AMPS[(i + 1) % DIODE_AMPS.length];
        setChanged();
        return amps;
    }

    public int euPerTick() {
        return euPerTick;
    }

    /** Redstone strength; only the power monitor updates it. */
    public int signal() {
        return signal;
    }

    // ---- sides ----------------------------------------------------------------

    private Direction front() {
        return getBlockState().getValue(MachineBlock.FACING);
    }

    @Override
    public boolean acceptsFrom(Direction direction) {
        return direction == front().getOpposite();
    }

    @Override
    public boolean outputsTo(Direction direction) {
        return direction == front();
    }

    // ---- EnergySink / EnergySource --------------------------------------------

    @Override
    public int maxInputVoltage() {
        // A block without a tier takes up to UV.
        return tier != null ? tier.voltage : VoltageTier.UV.voltage;
    }

    @Override
    public int outputVoltage() {
        return voltage;
    }

    @Override
    public int acceptPackets(int sourceVoltage, int packets, int voltage) {
        // The amp limit is per tick: start counting again on a new game tick.
        if (level != null && ampsTick != level.getGameTime()) {
            ampsTick = level.getGameTime();
            ampsReceived = 0;
        }
        // The voltage check comes before any storing. With explosions off, everything is refused.
        // With explosions on, all packets are reported taken but none are stored.
        if (sourceVoltage > maxInputVoltage()) {
            if (!TechyConfig.explosions()) return 0;
            // Swallow the packets and blow up on the next tick.
            pendingExplosion = true;
            return packets;
        }
        // Stay at the voltage until we run dry, so rounding never shuffles us around.
        this.voltage = energy >= this.voltage && this.voltage != 0
                ? Math.min(this.voltage, sourceVoltage) : sourceVoltage;

        // Room left in a buffer sized from the held voltage and twice the amp rating.
        long fits = ElectricBalance.buffer(this.voltage, 2L * amps) - energy;
        // Here `voltage` is the parameter, not the field. The take is capped by the packets
        // offered, by the room in the buffer counted in packets, and by the amps left this tick.
        // Math.max keeps a zero voltage from dividing by zero.
        int take = (int) Math.min(Math.min(packets, fits / Math.max(1, voltage)), amps - ampsReceived);
        // Nothing is counted or stored when no packet fits.
        if (take <= 0) return 0;
        ampsReceived += take;
        energy += take * voltage;
        setChanged();
        return take;
    }

    // ---- ticking --------------------------------------------------------------

    @Override
    public void serverTick(ServerLevel level) {
        // An explosion replaces the rest of the tick.
        if (pendingExplosion) {
            pendingExplosion = false;
            TechyEvents.blowUp(level, worldPosition, 2f);
            return;
        }

        int sent = 0;
        if (voltage > 0 && energy >= voltage) {
            // Sends whole packets only, up to the amp rating. Energy below one packet waits in the
            // buffer.
            int packets = Math.min(amps, energy / voltage);
            // The count of packets accepted times the voltage gives the EU that left.
            sent = EnergyNet.get(level).send(level, worldPosition, voltage, packets) * voltage;
            energy -= sent;
        }

        setLit(sent > 0);
        windowSent += sent;
        if (++windowTicks >= WINDOW) {
            // With 2560 EU sent over 20 ticks, this gives 128 EU/t.
            euPerTick = (int) (windowSent / WINDOW);
            windowSent = 0;
            windowTicks = 0;

            // Shows how much of voltage times amps the window moved, scaled to 0..15 and rounded.
            // At 128 V and 2 amps, 128 EU/t gives 15*128/256 = 7.5, which rounds to 8. The long
            // keeps the product from overflowing.
            int read = voltage == 0 ? 0 : (int) Math.min(15L, Math.round(15.0 * euPerTick
                    / ((long) voltage * amps)));
            // A diode works out the reading but never stores it, so its signal stays 0.
            if (kind == Kind.POWER_MONITOR && read != signal) {
                signal = read;
                // Once per window, only when it changes: this wakes whatever it powers.
                level.updateNeighborsAt(worldPosition, getBlockState().getBlock());
            }
        }

        changedWhile(sent > 0);
    }

    // ---- info -----------------------------------------------------------------

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(Component.translatable("message.belvatix.inline_energy",
                euPerTick, voltage, amps));
    }

    // ---- inventory: there isn't one -------------------------------------------

    @Override
    public int[] getSlotsForFace(Direction side) {
        return NO_SLOTS;
    }

    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return false;
    }

    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return false;
    }

    @Override
    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return null; // no menu
    }

    // ---- NBT ------------------------------------------------------------------

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // The pending explosion, the per-tick amp count and the window are not saved, so they
        // start fresh after loading.
        voltage = input.getIntOr("voltage", 0);
        energy = input.getIntOr("energy", 0);
        // A save without amps falls back to the kind's default rating.
        amps = input.getIntOr("amps", kind.amps);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("voltage", voltage);
        output.putInt("energy", energy);
        output.putInt("amps", amps);
    }
}
