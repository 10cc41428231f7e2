/*
 * Gives machine parts a base that does nothing on server ticks, offers no slots to any side,
 * refuses sided insertion and extraction, names itself after its block and opens no menu.
 * Subclasses pass their slot count through to MachineBlockEntity and override only what they use.
 */
package com.belvatix.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

/**
 * A machine part that does no work of its own: no tick, no automation slots and no menu. Parts
 * that hold something or tick override what they need.
 */
public abstract class PassiveMachineBlockEntity extends MachineBlockEntity {
    /**
     * One shared empty array, so getSlotsForFace allocates nothing per call.
     */
    private static final int[] NO_SLOTS = new int[0];

    protected PassiveMachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int slots) {
        super(type, pos, state, slots);
    }

    /**
     * Empty on purpose; a part with work must override it.
     */
    @Override
    public void serverTick(ServerLevel level) {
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

    /**
     * The block's own name, so parts need no separate title.
     */
    @Override
    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    /**
     * Null means no menu opens for this part.
     */
    @Override
    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return null;
    }
}
