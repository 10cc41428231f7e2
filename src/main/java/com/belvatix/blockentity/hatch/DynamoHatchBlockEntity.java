package com.belvatix.blockentity.hatch;

import com.belvatix.block.HatchBlock;
import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.InfoProvider;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.energy.EnergyNet;
import com.belvatix.energy.EnergySource;
import com.belvatix.energy.LaserBeam;
import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.ElectricBalance;
import com.belvatix.registry.ModBlockEntities;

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

import org.jspecify.annotations.Nullable;

/** Dynamo hatch: buffers energy and sends it into the energy net, or beams it to an energy hatch as a laser. */
public class DynamoHatchBlockEntity extends MachineBlockEntity implements EnergySource {
    private static final int[] NO_SLOTS = new int[0];

    private final VoltageTier tier;
    private final int amps;
    private final boolean laser;
    // The energy hatch the laser last hit; rescanned when laser paths change or once a second.
    private @Nullable BlockPos laserTarget;

    private long laserCheckedAt = Long.MIN_VALUE;
    /**
     * Together with laserCheckedAt, this forces a scan on the first beam.
     */
    private long laserChanges = -1;
    private int energy;

    public DynamoHatchBlockEntity(BlockPos pos, BlockState state) {
        this(ModBlockEntities.DYNAMO_HATCH.get(), pos, state);
    }

    // For subclasses with their own block entity type.
    protected DynamoHatchBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, 0);
        var block = (HatchBlock) state.getBlock();
        this.tier = block.tier;
        // Any amperage of zero or less becomes 2.
        this.amps = block.amps > 0 ? block.amps : 2; // default amperage when the block sets none
        this.laser = block.laser;
    }

    public int amps() { return amps; }
    public VoltageTier tier() { return tier; }
    public int energy() { return energy; }

    // Buffer size follows the tier voltage and the amperage.
    public int capacity() {
        // Example: 2 amps gives 64, 4 amps gives 128, and 3 amps also gives 64 through integer
        // division.
        return ElectricBalance.buffer(tier.voltage, 64L * (amps / 2));
    }

    /** Buffer energy; returns how much was accepted. */
    public int fill(int eu) {
        // Clamped to free space; a full buffer accepts 0.
        int take = Math.min(eu, capacity() - energy);
        energy += take;
        if (take > 0) setChanged();
        return take;
    }

    protected int drain(int eu) {
        // Requests at or below zero drain nothing.
        int out = Math.max(0, Math.min(eu, energy));
        energy -= out;
        if (out > 0) setChanged();
        return out;
    }

    @Override
    public int outputVoltage() {
        return tier.voltage;
    }

    @Override
    public void serverTick(ServerLevel level) {
        // A laser hatch never sends into the energy net.
        if (laser) { beam(level); return; }
        // The net answers with how many packets were taken.
        int packets = Math.min(amps, energy / tier.voltage);
        if (packets > 0) {
            int offered = EnergyNet.get(level).send(level, worldPosition, tier.voltage, packets);
            if (offered > 0) {
                // Only the packets the net took are deducted.
                energy -= offered * tier.voltage;
                setChanged();
            }
        }
    }

    /** Beam the buffered energy to the energy hatch found along the output face. */
    private void beam(ServerLevel level) {
        int packets = Math.min(amps, energy / tier.voltage);
        if (packets <= 0) return;
        // The cached target is used only while its position is loaded and still holds an energy
        // hatch.
        var target = laserTarget != null && level.isLoaded(laserTarget)
                && level.getBlockEntity(laserTarget) instanceof EnergyHatchBlockEntity cached ? cached : null;
        // Rescan when there is no target, laser paths changed, or a second has passed.
        long changes = LaserBeam.changes(level);
        // The first beam always scans, because laserChanges starts at -1 and laserCheckedAt at
        // MIN_VALUE.
        if (target == null || changes != laserChanges || level.getGameTime() - laserCheckedAt >= 20) {
            laserCheckedAt = level.getGameTime();
            laserChanges = changes;
            target = LaserBeam.target(level, worldPosition, outputFace(), amps);
            laserTarget = target == null ? null : target.getBlockPos();
        }
        if (target == null) return;
        // Energy is deducted per delivered packet; nothing is lost when the hatch takes fewer.
        int delivered = target.acceptLaser(tier.voltage, packets);
        if (delivered > 0) {
            energy -= delivered * tier.voltage;
            setChanged();
        }
    }

    public boolean laser() { return laser; }

    @Override protected Direction outputFace() { return getBlockState().getValue(MachineBlock.FACING); }
    // A laser hatch never touches the wire.
    @Override public boolean outputsTo(Direction face) { return !laser && face == outputFace(); }

    @Override
    public float energyFill() {
        return (float) energy / capacity();
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(InfoProvider.energy(energy, capacity()));
    }

    // No item slots are exposed.
    @Override public int[] getSlotsForFace(Direction side) { return NO_SLOTS; }
    @Override public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction dir) { return false; }
    @Override public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction dir) { return false; }
    @Override protected Component getDefaultName() { return getBlockState().getBlock().getName(); }
    @Override protected @Nullable AbstractContainerMenu createMenu(int id, Inventory inv) { return null; }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        energy = input.getIntOr("energy", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Only the buffer is saved; the laser target is found again by scanning after load.
        output.putInt("energy", energy);
    }
}
