/*
 * Moves single fuel rods between the player's hand and a fuel channel block entity. accepts
 * decides whether a held item may be loaded, and insert plus shrink(1) moves exactly one. take
 * hands the stored rod back, and a rod the inventory cannot hold is dropped at the player's
 * position.
 */
package com.belvatix.block;

import com.belvatix.blockentity.FuelChannelBlockEntity;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.registry.MachineRegistries;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A fission reactor channel holding one fuel rod: use it with a rod to load it, with an empty hand to take the rod out. */
public class FuelChannelBlock extends MachineBlock {
    public FuelChannelBlock(Properties props) {
        super(props);
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return MachineRegistries.FUEL_CHANNEL.get();
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // If the entity is missing or the channel refuses the item, the parent's useItemOn handles
        // the use instead.
        if (!(level.getBlockEntity(pos) instanceof FuelChannelBlockEntity channel) || !channel.accepts(stack)) {
            return super.useItemOn(stack, state, level, pos, player, hand, hit);
        }
        if (!level.isClientSide()) {
            channel.insert(stack);
            // One item leaves the hand per use, after insert has seen the stack; for example, 4
            // rods held leave 3.
            stack.shrink(1);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof FuelChannelBlockEntity channel) {
            // An empty result means no rod was loaded, so nothing is given or dropped.
            ItemStack rod = channel.take();
            if (!rod.isEmpty() && !player.getInventory().add(rod)) Containers.dropItemStack(player.level(), player.getX(), player.getY(), player.getZ(), rod);
        }
        return InteractionResult.SUCCESS;
    }
}
