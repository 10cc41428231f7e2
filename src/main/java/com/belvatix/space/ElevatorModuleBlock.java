/*
 * Block for a space elevator module that moves Destination Cards into and out of its block entity.
 * Using it with a card, when the module's kind takes one, inserts a single card and returns the
 * previous one. Sneaking with an empty hand takes the card out. Every server-side use handled here
 * ends by showing the module's status. Other uses go to MachineBlock.
 */
package com.belvatix.space;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.item.DestinationCardItem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A space elevator module. Right-click it with a Destination Card to put the card in (the old one
 * comes back); sneak-right-click with an empty hand to take it out; otherwise it shows its status.
 */
public class ElevatorModuleBlock extends MachineBlock {
    /**
     * Decides through needsCard whether this module accepts cards at all.
     */
    public final ModuleKind kind;

    public ElevatorModuleBlock(BlockBehaviour.Properties properties, ModuleKind kind) {
        super(properties);
        this.kind = kind;
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return OrbitalBlocks.ELEVATOR_MODULE_ENTITY.get();
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Non-card items, kinds that need no card, or a missing module entity fall back to
        // MachineBlock's handling.
        if (!kind.needsCard() || !(stack.getItem() instanceof DestinationCardItem)
                || !(level.getBlockEntity(pos) instanceof ElevatorModuleBlockEntity module)) {
            return super.useItemOn(stack, state, level, pos, player, hand, hit);
        }
        if (!level.isClientSide()) {
            // The old card is read before setCard replaces it so it can be handed back; split(1)
            // takes exactly one card, leaving 2 in a held stack of 3.
            ItemStack old = module.card();
            module.setCard(stack.split(1));
            // give ignores an empty stack, so inserting into an empty module returns nothing.
            give(player, old);
            player.sendOverlayMessage(module.status());
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof ElevatorModuleBlockEntity module) {
            // Without sneaking, or with no card inside, the use only shows the status.
            if (player.isSecondaryUseActive() && !module.card().isEmpty()) {
                ItemStack card = module.card();
                module.setCard(ItemStack.EMPTY);
                give(player, card);
            }
            player.sendOverlayMessage(module.status());
        }
        return InteractionResult.SUCCESS;
    }

    private static void give(Player player, ItemStack stack) {
        // Goes to the inventory when it fits, otherwise drops at the player's position; empty
        // stacks are skipped.
        if (!stack.isEmpty() && !player.getInventory().add(stack)) Containers.dropItemStack(player.level(), player.getX(), player.getY(), player.getZ(), stack);
    }
}
