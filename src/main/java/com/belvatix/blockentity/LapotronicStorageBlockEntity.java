/*
 * Runs a multiblock energy bank that keeps a single stored total, topped up from energy hatches
 * and paid out to dynamo hatches on each server tick. The tick first asks the controller whether
 * the structure is formed. While the shell is loaded, it re-measures capacity from the capacitor
 * positions. It then clamps the stored total to that capacity, drains the hatches in list order
 * and fills the dynamos in list order. Only the stored total is saved, so capacity reads 0 after
 * loading until the first measurement, and no energy moves before that.
 */
package com.belvatix.blockentity;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.hatch.DynamoHatchBlockEntity;
import com.belvatix.blockentity.hatch.EnergyHatchBlockEntity;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.multiblock.Multiblocks;
import com.belvatix.registry.ModBlockEntities;
import com.belvatix.registry.ModBlocks;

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

/**
 * A multiblock energy bank ({@code Multiblocks.LAPOTRONIC_STORAGE}): every capacitor block in the
 * structure adds {@link ModBlocks#capacitorCapacity} to the bank's capacity. Energy comes in
 * through energy hatches and leaves through dynamo hatches.
 */
public class LapotronicStorageBlockEntity extends MachineBlockEntity implements MultiblockControllerEntity {
    /**
     * One shared empty array, returned for every face.
     */
    private static final int[] NO_SLOTS = new int[0];

    private final MultiblockController structure = new MultiblockController(Multiblocks.LAPOTRONIC_STORAGE);
    /**
     * Saved and loaded; cut down to capacity at the start of each formed tick that gets past the
     * capacity check.
     */
    private long stored;
    /** Sum from the last measurement — recomputed only once the shell's chunks are loaded. */
    private long capacity;

    /**
     * Reset at the top of every tick, so these hold only the latest tick's flow for the status
     * line and the lit state.
     */
    private long lastIn;
    private long lastOut;

    public LapotronicStorageBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.LAPOTRONIC_STORAGE.get(), pos, state, 0);
    }

    @Override
    public MultiblockController structure() { return structure; }

    @Override
    public void checkStructure() {
        // Without a level there is nothing to scan.
        if (level == null) return;
        structure.check(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
    }

    public long stored() { return stored; }

    /** The installed capacitors' summed capacity — 0 until the shell's chunks load. */
    public long capacity() { return capacity; }

    /** Only run when the full shell is loaded. */
    private long measureCapacity(ServerLevel level) {
        long total = 0;
        // The positions marked 'C' in the pattern, oriented by the block's facing. Whatever block
        // stands there adds its capacitor capacity to a long total.
        for (BlockPos pos : Multiblocks.LAPOTRONIC_STORAGE.positionsOf(
                level, worldPosition, getBlockState().getValue(MachineBlock.FACING), 'C')) {
            total += ModBlocks.capacitorCapacity(level.getBlockState(pos));
        }
        return total;
    }

    @Override
    public void serverTick(ServerLevel level) {
        long storedBefore = stored;
        boolean formed = structure.tick(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
        lastIn = 0;
        lastOut = 0;
        if (!formed) {
            setLit(false);
            return;
        }
        // For example, at game time 40 with a loaded shell, 40 % 20 == 0, so capacity is
        // re-measured. At time 41 with capacity 5,000 the old value is kept. While capacity is
        // still 0 and the shell is loaded, it is measured every tick.
        if (structure.allLoaded() && (level.getGameTime() % 20 == 0 || capacity == 0)) {
            capacity = measureCapacity(level);
        } else if (capacity == 0) {
            return; // never measured and the shell isn't live yet — can't bank into the void
        } // a partly-loaded shell keeps the last real measurement
        // Drops energy beyond a smaller capacity, for example after capacitors were removed:
        // stored 900 with capacity 600 becomes 600. A measured capacity of 0 sets stored to 0.
        stored = Math.min(stored, capacity);
        for (EnergyHatchBlockEntity hatch : structure.energyHatches(level)) {
            // Recomputed per hatch because each drain raises stored.
            long room = capacity - stored;
            if (room <= 0) break;
            int taken = hatch.drain(
                    (int) Math.min(Integer.MAX_VALUE, room));
            stored += taken;
            lastIn += taken;
        }
        for (DynamoHatchBlockEntity dynamo : structure.dynamoHatches(level)) {
            if (stored <= 0) break;
            // The same int cap applies to outgoing energy, taken from the whole bank.
            int given = dynamo.fill((int) Math.min(Integer.MAX_VALUE, stored));
            stored -= given;
            lastOut += given;
        }
        setLit(lastIn > 0 || lastOut > 0);
        // Also marks a change when only the clamp above altered stored.
        changedWhile(lastIn > 0 || lastOut > 0 || stored != storedBefore);
    }

    @Override
    public float energyFill() {
        // Divides in double so 250 of 1,000 gives 0.25 rather than 0. A capacity of 0 returns 0
        // instead of dividing by zero.
        return capacity <= 0 ? 0 : (float) ((double) stored / capacity);
    }

    @Override
    public @Nullable Component status() {
        if (!structure.isFormed())
            return Component.translatable("message.belvatix.multiblock_incomplete");
        // Stored and capacity get digit grouping, so 1234567 reads 1,234,567 in an English locale;
        // the per-tick flows are passed unformatted.
        return Component.translatable("message.belvatix.lapotronic_status",
                String.format("%,d", stored), String.format("%,d", capacity),
                lastIn, lastOut);
    }

    @Override
    public void addInfo(List<Component> lines) {
        Component status = status();
        if (status != null) lines.add(status);
    }

    // Nothing to insert or extract — the bank moves energy through hatches, not item slots.

    @Override public int[] getSlotsForFace(Direction side) { return NO_SLOTS; }
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) { return false; }
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) { return false; }

    protected Component getDefaultName() { return getBlockState().getBlock().getName(); }
    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) { return null; }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing key loads as 0. Capacity is not saved and is measured again on a later tick.
        stored = input.getLongOr("stored", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putLong("stored", stored);
    }
}
