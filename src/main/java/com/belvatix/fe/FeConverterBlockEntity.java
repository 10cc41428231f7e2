/*
 * Converts between the packet (EU) grid and FE handlers, in one direction at a time chosen by
 * euToFe. In EU-to-FE mode the grid calls acceptPackets to fill the int EU buffer. In that mode
 * serverTick turns EU into FE at the configured ratio and pushes the FE into the handler on the
 * front face. In FE-to-EU mode outside handlers insert FE through feHandler, and serverTick turns
 * it into EU and sends up to AMPS packets into the grid. Input above the tier voltage sets a flag
 * that serverTick or explodeIfPending turns into an explosion.
 */
package com.belvatix.fe;

import com.belvatix.TechyConfig;
import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.InfoProvider;
import com.belvatix.blockentity.MachineBlockEntity;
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
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jspecify.annotations.Nullable;

/**
 * The converter's block entity. It is both a source and a sink on the packet grid, run
 * in one direction at a time: EU in/FE out while it accepts, or FE in/EU out while
 * it sends. The FE side never joins the packet grid; it is exchanged only through
 * the front face.
 */
public class FeConverterBlockEntity extends MachineBlockEntity implements EnergySink, EnergySource {
    private static final int[] NO_SLOTS = {};
    /** Max packets accepted or sent per tick. */
    private static final int AMPS = 2;

    private final VoltageTier tier;
    private final FeBuffer fe;
    private final FeTarget feTarget = new FeTarget();
    private boolean euToFe = true;
    /**
     * EU held between the grid and the FE side, bounded by capacityEu when it is filled during a
     * tick or by acceptPackets.
     */
    private int energy;
    /**
     * Set by acceptPackets on overvoltage and cleared by whichever of serverTick or
     * explodeIfPending runs first.
     */
    private boolean pendingExplosion;
    /**
     * Game tick that ampsReceived counts for; -1 matches no real tick, so the first accept resets
     * the count.
     */
    private long ampsTick = -1;
    private int ampsReceived;

    public FeConverterBlockEntity(BlockPos pos, BlockState state) {
        super(PowerRegistry.FE_CONVERTER.get(), pos, state, 0);
        this.tier = ((FeConverterBlock) state.getBlock()).tier;
        // The FE buffer holds the EU buffer's worth of FE, capped to the int range
        this.fe = new FeBuffer((int) Math.min(Integer.MAX_VALUE, (long) capacityEu()
                * ratio()));
        // Matches the initial euToFe of true by making the buffer extract-only; calling direction
        // directly skips the setChanged and net invalidation that setEuToFe does.
        fe.direction(true);
    }

    private static int ratio() {
        return TechyConfig.feRatio();
    }

    private int capacityEu() {
        return ElectricBalance.buffer(tier.voltage, 4L);
    }

    public boolean euToFe() {
        return euToFe;
    }

    /**
     * Switches the conversion direction. The FE handler flips between offering and
     * accepting, and the energy net is invalidated around the block.
     */
    public void setEuToFe(boolean value) {
        euToFe = value;
        // Keeps the FE handler's limits in step with the mode, so outside handlers can only pull
        // FE in EU-to-FE mode and only push FE in FE-to-EU mode.
        fe.direction(value);
        setChanged();
        if (level != null) {
            // maxInputVoltage, acceptsFrom, outputVoltage and outputsTo all change with the mode,
            // so the energy net around the block is invalidated.
            EnergyNet.invalidate(level, worldPosition);
        }
    }

    public int energy() {
        return energy;
    }

    /** The FE handler, exposed on the front face and to side-less queries. */
    public net.neoforged.neoforge.transfer.energy.@Nullable EnergyHandler feHandler(@Nullable Direction side) {
        // Returning null on every other side keeps FE off the EU faces; a null side still gets the
        // buffer.
        return side == null || side == front() ? fe : null;
    }

    /** The face where FE is exchanged. */
    private net.minecraft.core.Direction front() {
        // Read from the current block state, so rotating the block moves the FE face.
        return getBlockState().getValue(MachineBlock.FACING);
    }

    @Override
    protected boolean explodeIfPending(net.minecraft.server.level.ServerLevel level) {
        if (!pendingExplosion) {
            return false;
        }
        // Clearing the flag before the blast stops serverTick from detonating the same overload
        // again.
        pendingExplosion = false;
        TechyEvents.blowUp(level, worldPosition, 2f);
        return true;
    }

    // --- EnergySink (EU to FE) --------------------------------------------------

    @Override
    public int maxInputVoltage() {
        // Zero voltage in FE-to-EU mode means the block takes no packets.
        return euToFe ? tier.voltage : 0;
    }

    @Override
    public boolean acceptsFrom(Direction face) {
        return euToFe && face != front();
    }

    @Override
    public int acceptPackets(int voltage, int offered, int euPerPacket) {
        if (!euToFe) {
            return 0;
        }
        if (voltage > tier.voltage) {
            // On overvoltage, with explosions off the packets are refused; otherwise every offered
            // packet is claimed as taken, none of its energy is stored, and the block is marked to
            // explode.
            if (!TechyConfig.explosions()) {
                return 0;
            }
            pendingExplosion = true; // detonated later by serverTick or explodeIfPending
            return offered;
        }
        // Resets the count on the first call in a new game tick, so the AMPS limit covers all
        // sources within one tick.
        if (level != null && ampsTick != level.getGameTime()) {
            ampsTick = level.getGameTime();
            ampsReceived = 0;
        }
        // Whole packets of free room; for example, capacity 1000, energy 900 and 32 EU packets
        // give 3. max(1, ...) guards against a zero packet size.
        int capacityPackets = (capacityEu() - energy) / Math.max(1, euPerPacket);
        // Also limited by the packets left this tick, so after one accepted packet only one more
        // fits.
        int accepted = Math.min(Math.min(offered, capacityPackets), AMPS - ampsReceived);
        if (accepted <= 0) {
            return 0;
        }
        ampsReceived += accepted;
        energy += accepted * euPerPacket;
        setChanged();
        return accepted;
    }

    // --- EnergySource (FE to EU) ------------------------------------------------

    @Override
    public int outputVoltage() {
        // Zero voltage in EU-to-FE mode means the block sends nothing into the grid.
        return !euToFe ? tier.voltage : 0;
    }

    @Override
    public boolean outputsTo(Direction face) {
        return !euToFe && face != front();
    }

    // --- Ticking -----------------------------------------------------------------

    @Override
    public void serverTick(ServerLevel level) {
        // A pending overload takes priority over conversion, and the tick ends after the blast.
        if (pendingExplosion) {
            pendingExplosion = false;
            TechyEvents.blowUp(level, worldPosition, 2f);
            return;
        }
        int ratio = ratio();
        int energyBefore = energy;
        if (euToFe) {
            // Converts only as much EU as whole FE room allows; for example, ratio 4 and 10 FE of
            // room take 2 EU and leave 2 FE of room unused.
            int add = (int) Math.min(energy, (fe.getCapacityAsLong() - fe.getAmountAsLong()) / ratio);
            if (add > 0) {
                energy -= add;
                fe.set(fe.getAmountAsInt() + add * ratio);
            }
            var target = feTarget.get(level, worldPosition, front());
            if (target != null && fe.getAmountAsInt() > 0) {
                try (var tx = Transaction.openRoot()) {
                    // The insert is committed, and the buffer is lowered by exactly what the
                    // target reports accepting.
                    int given = target.insert(fe.getAmountAsInt(), tx);
                    tx.commit();
                    fe.set(fe.getAmountAsInt() - given);
                }
            }
            // Lit only while EU is turned into FE, not while stored FE waits to be pushed.
            setLit(add > 0);
        } else {
            // Converts only whole EU of FE; for example, ratio 4 and 10 FE give 2 EU and leave 2
            // FE for later ticks.
            int eu = (int) Math.min(fe.getAmountAsLong() / ratio, capacityEu() - energy);
            if (eu > 0) {
                fe.set(fe.getAmountAsInt() - eu * ratio);
                energy += eu;
            }
            // Only full packets at the tier voltage go out, at most AMPS; for example, 2.5
            // packets' worth of energy sends 2.
            int packets = Math.min(AMPS, energy / tier.voltage);
            // send returns the number of packets delivered, and only those are taken from the EU
            // buffer.
            int sent = packets > 0 ? EnergyNet.get(level).send(level, worldPosition, tier.voltage, packets) : 0;
            energy -= sent * tier.voltage;
            setLit(sent > 0);
        }
        // Reports whether the EU buffer moved this tick; FE changes already call setChanged
        // through FeBuffer.
        changedWhile(energy != energyBefore);
    }

    // --- UI/server callbacks ------------------------------------------------------

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(Component.translatable(euToFe ? "message.belvatix.fe_converter_eu_to_fe"
                : "message.belvatix.fe_converter_fe_to_eu"));
        lines.add(InfoProvider.energy(energy, capacityEu()));
        lines.add(Component.translatable("message.belvatix.fe_converter_fe",
                fe.getAmountAsLong(), fe.getCapacityAsLong(), ratio()));
    }

    @Override
    public float energyFill() {
        // Shows EU fill only; the FE buffer is not counted.
        return (float) energy / capacityEu();
    }

    // --- Nothing to put in or take out -------------------------------------------

    @Override
    public int[] getSlotsForFace(Direction face) {
        // No slots on any face, so automation sees no inventory.
        return NO_SLOTS;
    }

    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction face) {
        return false;
    }

    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction face) {
        return false;
    }

    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        // No menu is opened for this block.
        return null;
    }

    // --- Persistence ---------------------------------------------------------------

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        energy = in.getIntOr("energy", 0);
        // Goes through setEuToFe so the FE handler limits follow the loaded mode.
        setEuToFe(in.getBooleanOr("eu_to_fe", true));
        // Clamps the saved FE to 0..capacity, because a changed ratio can shrink the FE capacity.
        fe.set(Math.max(0, Math.min(in.getIntOr("fe", 0), fe.getCapacityAsInt())));
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        out.putInt("energy", energy);
        out.putBoolean("eu_to_fe", euToFe);
        out.putInt("fe", fe.getAmountAsInt());
    }

    /**
     * Energy handler whose insert and extract limits follow the mode; every change marks the
     * owning entity changed.
     */
    private final class FeBuffer extends SimpleEnergyHandler {
        FeBuffer(int capacity) {
            super(capacity);
        }

        void direction(boolean euToFe) {
            // EU-to-FE mode is extract-only up to full capacity; FE-to-EU mode is insert-only.
            maxInsert = euToFe ? 0 : capacity;
            maxExtract = euToFe ? capacity : 0;
        }

        protected void onEnergyChanged(int previousAmount) {
            FeConverterBlockEntity.this.setChanged();
        }
    }
}
