/*
 * Lets a player load a backfiller by hand like any workshop machine, but picks the target slot
 * itself instead of using one fixed input slot. On server-side placement it records the placing
 * player's UUID on the entity.
 */
package com.belvatix.workshop;

import com.belvatix.blockentity.MachineBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** The backfiller: works for whoever placed it, and only while they are online. */
public class BackfillerBlock extends WorkshopMachineBlock {
    public BackfillerBlock(BlockBehaviour.Properties properties) {
        // The 0 is the base class's fixed input slot, which slotFor here overrides.
        super(properties, WorkshopBlocks.BACKFILLER_ENTITY, 0);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer,
            ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (!level.isClientSide() && placer instanceof Player player
                && level.getBlockEntity(pos) instanceof BackfillerBlockEntity backfiller) {
            backfiller.setOwner(player.getUUID());
        }
    }

    /** Fill goes onto a stack of the same block, else into the first empty slot. */
    @Override
    protected int slotFor(MachineBlockEntity machine, ItemStack held) {
        // -1 means no empty slot has been seen yet.
        int empty = -1;
        for (int slot = 0; slot < BackfillerBlockEntity.SLOTS; slot++) {
            ItemStack inside = machine.getItem(slot);
            if (inside.isEmpty()) {
                // Only the first empty slot is remembered, but the scan goes on, because a
                // matching stack with room further along takes priority.
                if (empty < 0) empty = slot;
            } else if (ItemStack.isSameItemSameComponents(inside, held) && inside.getCount() < inside.getMaxStackSize()) {
                // Example: slot 0 is empty and slot 2 holds 10 of the held block, so the result is
                // 2.
                return slot;
            }
        }
        // With no matching stack and no empty slot, this falls back to slot 0. The caller's
        // canPlaceItem check then decides whether the insert goes ahead.
        return Math.max(empty, 0);
    }
}
