package com.belvatix.blockentity;

import com.belvatix.TechyConfig;
import com.belvatix.block.MachineBlock;
import com.belvatix.block.TransformerBlock;
import com.belvatix.compat.TechyEvents;
import com.belvatix.energy.EnergyNet;
import com.belvatix.energy.EnergySink;
import com.belvatix.energy.EnergySource;
import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.ElectricBalance;
import com.belvatix.registry.ModBlockEntities;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A transformer between a voltage tier and the one below it.
 *
 * In step-down mode it takes the high tier in at the front and puts the low tier out on every
 * other side; step-up mode swaps both the tiers and the sides. The low-voltage side carries four
 * times the amps of the high-voltage side.
 *
 * A packet above the input tier is refused when explosions are disabled; otherwise it is taken and
 * the transformer explodes on its next tick.
 */
public class TransformerBlockEntity extends MachineBlockEntity implements EnergySink, EnergySource {
    /**
     * Shared empty array: the transformer has no item slots on any face.
     */
    private static final int[] NO_SLOTS = new int[0];

    private boolean stepUp = false;
    /** Energy buffered for re-emission on the far side. */
    private int energy;
    /** Game time at which the amps received were last reset. */
    private long ampsTick = -1;
    /** Amps taken during the current game tick. */
    private int ampsReceived;
    /** Set when an over-voltage packet arrives; the explosion happens on the next tick. Not saved. */
    private boolean pendingExplosion;

    /**
     * Clears the flag before blowing up, so a second call does nothing. Returns true only when an
     * explosion happened.
     */
    @Override protected boolean explodeIfPending(ServerLevel level) {
        if (!pendingExplosion) return false;
        pendingExplosion = false;
        TechyEvents.blowUp(level, this.worldPosition, 2f);
        return true;
    }

    /** The high and low side voltages; the transformer swaps which one faces out. */
    private final VoltageTier high, low;
    private final int maxAmps;
    /** Whether the amp rating is adjustable in play, and its current setting. */
    private final boolean adjustable;
    private int amps;

    public TransformerBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.TRANSFORMER.get(), pos, blockState, 0);
        // The block must be a TransformerBlock. Tiers and ratings are fixed from it for the life
        // of this entity.
        TransformerBlock block = (TransformerBlock) blockState.getBlock();
        this.high = block.high;
        // The low tier is the one just below high in declaration order. High must not be the first
        // tier, or the index is -1 and construction throws.
        this.low = VoltageTier.values()[high.ordinal() - 1];
        this.maxAmps = block.amps;
        this.adjustable = block.adjustable;
        // Adjustable transformers start at the first setting. Fixed ones always use the block's
        // rating.
        this.amps = adjustable ? TransformerBlock.ADJUSTABLE_AMPS[0] : block.amps;
    }

    /** The ampere rating in force. */
    public int amps() {
        return amps;
    }

    /**
     * Step the amp rating to the next setting. Does nothing unless the transformer is adjustable.
     * Invalidates the net so the new rating takes effect.
     */
    public int cycleAmps() {
        // A fixed transformer returns its rating unchanged and neither invalidates the net nor
        // marks the entity dirty.
        if (!adjustable) return amps;
        int[] settings = TransformerBlock.ADJUSTABLE_AMPS;
        int i = 0;
        while (i < settings.length && settings[i] != amps) i++;
        // Wraps from the last setting back to the first.
        amps = settings[(i + 1) % settings.length];
        if (this.level != null) EnergyNet.invalidate(this.level, this.worldPosition);
        setChanged();
        return amps;
    }

    public boolean isStepUp() { return stepUp; }

    /** Switches between step-up and step-down; invalidates the net so the direction takes effect. */
    public void setStepUp(boolean stepUp) {
        this.stepUp = stepUp;
        if (this.level != null) EnergyNet.invalidate(this.level, this.worldPosition);
        setChanged();
    }

    private VoltageTier inputTier() { return stepUp ? low : high; }
    private VoltageTier outputTier() { return stepUp ? high : low; }
    /**
     * The low-voltage side always carries four times the setting. With amps at 2, step-down takes
     * 2 packets a tick in and may send 8 out; step-up takes 8 in and sends 2.
     */
    private int inputAmps() { return stepUp ? 4 * amps : amps; }
    private int outputAmps() { return stepUp ? amps : 4 * amps; }

    /** Buffer size: twice the rated amps at the high voltage, at least 1024 EU. */
    private int capacity() { return Math.max(1024, ElectricBalance.buffer(high.voltage, 2L * maxAmps)); }

    // ---------------------------------------------------------------------------------------------
    // Output
    // ---------------------------------------------------------------------------------------------

    /** Output voltage is fixed by the direction, not by the buffer. */
    @Override public int outputVoltage() {
        return outputTier().voltage;
    }

    @Override public void serverTick(ServerLevel level) {
        // An over-voltage packet was accepted on the input side; the explosion happens here.
        if (pendingExplosion) {
            explode(level);
            return;
        }
        int voltage = outputTier().voltage;
        // Only whole packets go out and the remainder stays buffered. With a 32 EU output voltage,
        // 100 EU stored and 4 output amps, 3 packets go and 4 EU waits.
        int packets = Math.min(outputAmps(), energy / voltage);
        int pushed = packets > 0 ? EnergyNet.get(level).send(level, worldPosition, voltage, packets) : 0;
        // Only the packets the net reports as sent are deducted. Unsent energy remains for the
        // next tick.
        energy -= pushed * voltage;
        boolean working = pushed > 0;
        // The lit state follows whether anything left this tick, so it turns off on the first tick
        // the net takes nothing.
        setLit(working);
        if (working) setChanged();
    }

    // ---------------------------------------------------------------------------------------------
    // Input
    // ---------------------------------------------------------------------------------------------

    @Override public int maxInputVoltage() {
        return inputTier().voltage;
    }

    @Override public int acceptPackets(int voltage, int packets, int euPerPacket) {
        if (voltage > inputTier().voltage) {
            // Too hot: refuse it when explosions are off, otherwise take it and explode next tick.
            if (!TechyConfig.explosions()) return 0;
            pendingExplosion = true;
            // All packets are reported as taken, but none of their energy enters the buffer.
            return packets;
        }
        // Amps are counted per game tick.
        if (level != null && ampsTick != level.getGameTime()) {
            ampsTick = level.getGameTime();
            ampsReceived = 0;
        }
        // Integer division means a packet that would only partly fit is refused. With 1024
        // capacity, 1000 stored and 32 EU packets, room is 0.
        int room = (capacity() - energy) / euPerPacket;
        // Limited by the packets offered, the buffer room and the amps left this tick. With 4
        // input amps and 3 already taken, at most 1 more is accepted.
        int taken = Math.min(Math.min(packets, room), inputAmps() - ampsReceived);
        if (taken <= 0) return 0;
        ampsReceived += taken;
        energy += taken * euPerPacket;
        setChanged();
        return taken;
    }

    private Direction front() {
        return getBlockState().getValue(MachineBlock.FACING);
    }

    /**
     * The two sides are opposite: in step-up mode the input is every side except the front and the
     * output is the front only; step-down mode swaps them.
     */
    @Override public boolean acceptsFrom(Direction side) {
        // acceptsFrom and outputsTo are exact complements, so every side is either input or
        // output, never both.
        return stepUp ? side != front() : side == front();
    }

    @Override public boolean outputsTo(Direction side) {
        return stepUp ? side == front() : side != front();
    }

    // ---------------------------------------------------------------------------------------------
    // Explosion
    // ---------------------------------------------------------------------------------------------

    private void explode(Level level) {
        // Cleared before blowing up so the explosion fires once.
        pendingExplosion = false;
        BlockPos pos = this.worldPosition;
        TechyEvents.blowUp(level, pos, 2f);
    }

    // ---------------------------------------------------------------------------------------------
    // Display
    // ---------------------------------------------------------------------------------------------

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(Component.translatable("hud.belvatix.transformer",
                inputTier().label(), outputTier().label()));
        // Transformers rated above 1 A show the amps on the high-voltage side and on the
        // low-voltage side, which carries four times as many.
        if (maxAmps > 1) {
            lines.add(Component.translatable("message.belvatix.transformer_amps", amps, amps * 4));
        }
    }

    @Override public int[] getSlotsForFace(Direction side) { return NO_SLOTS; }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction cardinal) {
        return false;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction direction) {
        return false;
    }

    @Override
    protected Component getDefaultName() {
        return this.getBlockState().getBlock().getName();
    }

    @Override
    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return null;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing key means step-down, matching the field default.
        stepUp = input.getBooleanOr("step_up", false);
        if (adjustable) {
            // Fall back to the lowest rating if the saved value is not a valid setting.
            int saved = input.getIntOr("amps", TransformerBlock.ADJUSTABLE_AMPS[0]);
            amps = Arrays.stream(TransformerBlock.ADJUSTABLE_AMPS).anyMatch(a -> a == saved)
                    ? saved : TransformerBlock.ADJUSTABLE_AMPS[0];
        }
        energy = input.getIntOr("energy", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putBoolean("step_up", stepUp);
        // Fixed transformers do not save amps; their rating comes from the block again on load.
        if (adjustable) output.putInt("amps", amps);
        output.putInt("energy", energy);
    }
}
