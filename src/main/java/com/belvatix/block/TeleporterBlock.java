/*
 * Defines a teleporter machine block bound to the teleporter block entity type. Using it with a
 * stack that has the TELEPORT_TARGET component swaps in one item from that stack as the card and
 * returns the previous card. Other items go to the machine block. On the server, an empty-hand use
 * asks the block entity to teleport the player and shows the message it returns.
 */
package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.blockentity.TeleporterBlockEntity;
import com.belvatix.registry.MachineRegistries;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Sends whoever uses it to the place written on its destination card. Use it with a card to put
 * the card in (the old one comes back); use it with an empty hand to travel.
 */
public class TeleporterBlock extends MachineBlock {
    public TeleporterBlock(Properties props) {
        super(props);
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return MachineRegistries.TELEPORTER.get();
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // Only a stack with a teleport target counts as a card; without one, or without the
        // teleporter block entity, the parent handles the use.
        if (!stack.has(MachineRegistries.TELEPORT_TARGET.get())
                || !(level.getBlockEntity(pos) instanceof TeleporterBlockEntity teleporter)) {
            return super.useItemOn(stack, state, level, pos, player, hand, hit);
        }
        if (!level.isClientSide()) {
            ItemStack old = teleporter.card();
            // split(1) takes one card off the held stack, so a stack of several leaves the rest in
            // hand.
            teleporter.setCard(stack.split(1));
            // The previous card goes to the inventory, or drops at the player's position when it
            // is full; an empty slot gives nothing back.
            if (!old.isEmpty() && !player.getInventory().add(old)) Containers.dropItemStack(player.level(), player.getX(), player.getY(), player.getZ(), old);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (level instanceof ServerLevel server && level.getBlockEntity(pos) instanceof TeleporterBlockEntity teleporter) {
            player.sendOverlayMessage(teleporter.teleport(server, player));
        }
        // SUCCESS on the client as well, even though only the server teleports.
        return InteractionResult.SUCCESS;
    }
}
