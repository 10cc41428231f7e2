/*
 * Marks seeds as analyzed, one at a time, using LV energy. After the overvolt check, an input
 * holding no seed or an occupied output resets progress. An already analyzed seed moves straight
 * to the output. Otherwise each tick that can draw 8 EU advances progress, and at 100 the seed
 * component is set to analyzed and the stack moves to the output. Automation inserts only seeds
 * into an empty input and extracts only from the output.
 */
package com.belvatix.blockentity;

import com.belvatix.crop.Seed;
import com.belvatix.energy.VoltageTier;
import com.belvatix.registry.MachineRegistries;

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

/**
 * LV analyzer: put a seed in, and it comes out marked {@code analyzed}. The reading takes
 * {@link #DURATION} ticks and {@link #EU_PER_TICK} EU per tick. Seeds that are already analysed
 * pass straight through.
 */
public class SeedAnalyzerBlockEntity extends TieredMachineBlockEntity {

    public static final int INPUT = 0;
    public static final int OUTPUT = 1;

    /** Ticks to analyse one seed. */
    public static final int DURATION = 100;

    /** EU drawn per working tick. */
    public static final int EU_PER_TICK = 8;

    /**
     * Working ticks done on the current seed, from 0 to DURATION. It is kept when energy runs
     * short and reset only on finish, when the input holds no seed, or while the output is still
     * occupied.
     */
    private int progress;

    public SeedAnalyzerBlockEntity(BlockPos pos, BlockState state) {
        super(MachineRegistries.SEED_ANALYZER.get(), pos, state, 2, VoltageTier.LV);
    }

    public int progress() {
        return progress;
    }

    /**
     * Reads the seed component; it is null for any stack without one, which is how canPlaceItem
     * rejects non-seeds.
     */
    private static @Nullable Seed seed(ItemStack stack) {
        return stack.get(MachineRegistries.SEED.get());
    }

    @Override
    public void serverTick(ServerLevel level) {
        // When the overvolt check returns true, the tick ends here, before any item or progress
        // handling.
        if (explodeIfOvervolted(level)) return;

        ItemStack in = items.get(INPUT);
        Seed seed = seed(in);
        boolean working = false, moved = false;
        int progressBefore = progress;

        if (seed == null || !items.get(OUTPUT).isEmpty()) {
            progress = 0; // nothing to read, or last reading still waiting to be taken
        } else if (seed.analyzed()) {
            // Already analysed: pass it straight through.
            finish(in);
            moved = true;
        } else if (useEnergy(EU_PER_TICK)) {
            working = true;
            // Pre-increment: the 100th successful energy draw completes the reading, so one seed
            // costs 100 × 8 = 800 EU.
            if (++progress >= DURATION) {
                // Marks the input stack itself before finish() copies it into the output.
                in.set(MachineRegistries.SEED.get(), seed.analyzed(true));
                finish(in);
            }
        }

        setLit(working);
        changedWhile(working || moved || progress != progressBefore);
    }

    private void finish(ItemStack in) {
        items.set(OUTPUT, in.copy());
        items.set(INPUT, ItemStack.EMPTY);
        progress = 0;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return slot == INPUT && seed(stack) != null;
    }

    @Override
    public int getMaxStackSize() {
        // One item per slot for container insertion, so finish() normally moves a single seed.
        return 1; // one seed at a time
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return new int[]{INPUT, OUTPUT};
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        // Also requires the input to be empty, so automation can't top up a seed that is being
        // read.
        return canPlaceItem(slot, stack) && items.get(INPUT).isEmpty();
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return slot == OUTPUT;
    }

    @Override
    protected int[] outputSlots() {
        return new int[]{ OUTPUT };
    }

    @Override
    public void addInfo(List<Component> lines) {
        // The reading line shows whenever the input is non-empty, even while the seed waits for
        // the output to clear. A progress of 37 ticks reads 37%.
        lines.add(items.get(INPUT).isEmpty()
                ? Component.translatable("message.belvatix.analyzer_idle")
                : Component.translatable("message.belvatix.analyzer_reading", 100 * progress / DURATION));
        lines.add(InfoProvider.energy(energy, capacity()));
    }

    @Override
    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return null;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Progress is saved, so a half-finished reading continues after a reload.
        progress = input.getIntOr("progress", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("progress", progress);
    }
}
