/*
 * Defines the processing array controller, which loads electric machines from the held stack or
 * unloads them with a crowbar. A use is handled here only when three things hold: the held item is
 * a crowbar or a block item that places an ElectricMachineBlock, the block entity is a
 * ParallelArrayBlockEntity, and MachineSettings lets the player edit. Otherwise the controller's
 * usual handling runs. On the server a crowbar gives back the unloaded machines, and a machine
 * stack goes to the block entity, whose returned translation key is shown.
 */
package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.blockentity.ParallelArrayBlockEntity;
import com.belvatix.machine.MachineSettings;
import com.belvatix.registry.ModItems;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The processing array's controller: used with simple machines it loads them, and a crowbar takes
 * them back out.
 */
public class ProcessingArrayBlock extends MultiblockControllerBlock {
    public ProcessingArrayBlock(Properties props,
                                Supplier<? extends BlockEntityType<? extends MachineBlockEntity>> type) {
        super(props, type);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        boolean crowbar = stack.is(ModItems.CROWBAR.get());
        boolean machine = stack.getItem() instanceof BlockItem item && item.getBlock() instanceof ElectricMachineBlock;
        if (!(crowbar || machine) || !(level.getBlockEntity(pos) instanceof ParallelArrayBlockEntity array)
                || !MachineSettings.mayEdit(player, level, pos)) {
            return super.useItemOn(stack, state, level, pos, player, hand, hit);
        }
        if (!level.isClientSide()) {
            if (crowbar) {
                ItemStack machines = array.unloadMachines();
                // Unloaded machines go to the inventory, or drop at the player's position when it
                // is full.
                if (!machines.isEmpty() && !player.getInventory().add(machines)) Containers.dropItemStack(player.level(), player.getX(), player.getY(), player.getZ(), machines);
            } else {
                // loadMachines returns a translation key, which is shown as the result of the
                // attempt.
                player.sendOverlayMessage(Component.translatable(array.loadMachines(stack)));
            }
        }
        return InteractionResult.SUCCESS;
    }
}
