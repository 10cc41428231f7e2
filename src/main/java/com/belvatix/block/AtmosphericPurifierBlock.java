/*
 * The controller block of a multiblock, whose block entity type is passed up from PowerRegistry.
 * Its item use fits a turbine rotor into the purifier block entity or takes the fitted rotor back
 * out with a crowbar. Both paths need a purifier block entity at pos and permission from
 * MachineSettings.mayEdit. The server makes the change, while SUCCESS is returned on both sides so
 * the client does not fall through either. Any other item, a crowbar on an empty purifier, or a
 * refused player goes to the superclass.
 */
package com.belvatix.block;

import com.belvatix.blockentity.AtmosphericPurifierBlockEntity;
import com.belvatix.item.TurbineRotorItem;
import com.belvatix.machine.MachineSettings;
import com.belvatix.registry.ModItems;
import com.belvatix.registry.PowerRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Atmospheric Purifier — the controller block of a multiblock. Using a
 * {@link TurbineRotorItem} on it fits a rotor; a crowbar takes the fitted rotor
 * back out.
 */
public class AtmosphericPurifierBlock extends MultiblockControllerBlock {

    public AtmosphericPurifierBlock(BlockBehaviour.Properties properties) {
        super(properties, PowerRegistry.ATMOSPHERIC_PURIFIER_ENTITY);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.getBlockEntity(pos) instanceof AtmosphericPurifierBlockEntity purifier
                && MachineSettings.mayEdit(player, level, pos)) {
            if (stack.getItem() instanceof TurbineRotorItem) {
                if (!level.isClientSide()) {
                    if (purifier.rotor().isEmpty()) {
                        // split(1) takes one rotor off the held stack and shrinks it. A held stack
                        // of three leaves two in hand and one fitted.
                        purifier.setRotor(stack.split(1));
                        player.sendOverlayMessage(Component.translatable("message.belvatix.rotor_fitted"));
                    } else {
                        player.sendOverlayMessage(Component.translatable("message.belvatix.rotor_already"));
                    }
                }
                return InteractionResult.SUCCESS;
            }
            // A crowbar acts only when a rotor is fitted. With none fitted, the use falls through
            // to the superclass.
            if (stack.is(ModItems.CROWBAR.get()) && !purifier.rotor().isEmpty()) {
                if (!level.isClientSide()) {
                    // The fitted stack is read before the slot is cleared so that it can be handed
                    // back.
                    ItemStack rotor = purifier.rotor();
                    purifier.setRotor(ItemStack.EMPTY);
                    // When add returns false because the inventory cannot take the rotor, it is
                    // dropped as an item one block above the controller.
                    if (!player.getInventory().add(rotor)) {
                        Block.popResource(level, pos.above(), rotor);
                    }
                }
                return InteractionResult.SUCCESS;
            }
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }
}
