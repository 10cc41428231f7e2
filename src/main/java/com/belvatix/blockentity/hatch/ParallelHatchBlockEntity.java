/*
 * Keeps a parallel limit in the range 1 to MAX, 4 by default, saved under its own key and shown as
 * an info line. step gives the next value when cycling through powers of two. controlled picks the
 * hatch's limit over a normal one whenever the hatch limit is positive. The hatch has no slots, no
 * screen and no timed work.
 */
package com.belvatix.blockentity.hatch;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.registry.HatchEntities;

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
 * Holds a parallel limit, between 1 and {@link #MAX}, that can take the place of
 * a machine's normal one.
 */
public class ParallelHatchBlockEntity extends MachineBlockEntity {
    /**
     * Halves the limit when stepping down and doubles it otherwise, wrapping
     * between 1 and {@link #MAX}.
     */
    public static int step(int limit, boolean down) {
        // Example: stepping down from 8 gives 4, and from 1 it wraps to 64. Stepping up from 32
        // gives 64, and from 64 it wraps to 1.
        if (down) return limit <= 1 ? MAX : limit / 2;
        return limit >= MAX ? 1 : limit * 2;
    }

    /** The highest parallel limit. */
    public static final int MAX = 64;

    private static final int[] NO_SLOTS = {};

    private int limit = 4;

    public ParallelHatchBlockEntity(BlockPos pos, BlockState state) {
        super(HatchEntities.PARALLEL_HATCH.get(), pos, state, 0);
    }

    public int limit() { return limit; }

    public void setLimit(int limit) {
        // Out-of-range values are clamped, so 0 becomes 1 and 100 becomes 64.
        this.limit = Math.clamp(limit, 1, MAX);
        setChanged();
    }

    /** The hatch's limit when it has one, otherwise the normal one. */
    public static int controlled(int normal, int hatchLimit) {
        // A zero or negative hatch limit counts as no hatch value. For example, controlled(8, 0)
        // is 8 and controlled(8, 16) is 16.
        return hatchLimit > 0 ? hatchLimit : normal;
    }

    /** Nothing to do on a timer. */
    @Override
    public void serverTick(ServerLevel level) {}

    @Override
    protected Direction outputFace() {
        return getBlockState().getValue(MachineBlock.FACING);
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(Component.translatable("message.belvatix.parallel_limit", limit));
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
        return getBlockState().getBlock().getName();
    }

    @Override
    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        // No screen.
        return null;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing key gives the default of 4, and a saved value outside 1 to 64 is clamped back
        // into range.
        limit = Math.clamp(input.getIntOr("parallel_limit", 4), 1, MAX);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("parallel_limit", limit);
    }
}
