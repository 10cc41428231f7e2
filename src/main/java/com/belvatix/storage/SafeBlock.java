/*
 * Enforces a safe's lock at the block level. Server-side placement by a player claims the new
 * SafeBlockEntity for that player. A right-click opens the container menu only if the entity's
 * mayUse check passes, and a game-bus break listener cancels any break that the same check
 * refuses. Both refusals send one overlay message naming the recorded owner.
 */
package com.belvatix.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.jspecify.annotations.Nullable;

/** The safe: opens, and breaks, only for its owner and operators while safes are locked. */
public class SafeBlock extends BaseEntityBlock {
    public SafeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SafeBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer,
            ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Claiming runs only on the server, after the superclass placement. A placer that is not a
        // player leaves the safe unowned. claim ignores a safe that already has an owner.
        if (!level.isClientSide() && placer instanceof Player player
                && level.getBlockEntity(pos) instanceof SafeBlockEntity safe) {
            safe.claim(player);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof SafeBlockEntity safe) {
            if (safe.mayUse(player)) player.openMenu(safe);
            else refuse(player, safe);
        }
        // SUCCESS is returned on both sides, whether the menu opened or was refused, so the click
        // is consumed either way.
        return InteractionResult.SUCCESS;
    }

    /** Game bus: nobody but the owner or an operator breaks a locked safe. */
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Only breaks of a SafeBlockEntity are affected; the events of other blocks pass through
        // unchanged.
        if (event.getLevel().getBlockEntity(event.getPos()) instanceof SafeBlockEntity safe
                && !safe.mayUse(event.getPlayer())) {
            event.setCanceled(true);
            refuse(event.getPlayer(), safe);
        }
    }

    private static void refuse(Player player, SafeBlockEntity safe) {
        // owner() is nullable, but refuse is reached only when mayUse is false, and mayUse can be
        // false only with a non-null owner.
        player.sendOverlayMessage(Component.translatable("message.belvatix.safe_locked", safe.owner().name()));
    }
}
