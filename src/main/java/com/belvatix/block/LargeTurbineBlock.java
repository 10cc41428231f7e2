/*
 * Handles right-clicks with an item on a large turbine controller, letting a player fit a rotor by
 * hand or pull it out with a crowbar. Rotor handling only applies to turbine kinds whose
 * needsRotor() is true and when the block entity is a LargeTurbineBlockEntity; every other case
 * goes to MultiblockControllerBlock. Changes happen on the server only, while both sides return
 * SUCCESS for a handled click.
 */
package com.belvatix.block;

import com.belvatix.blockentity.LargeTurbineBlockEntity;
import com.belvatix.item.TurbineRotorItem;
import com.belvatix.machine.MachineSettings;
import com.belvatix.machine.TurbineKind;
import com.belvatix.registry.ModBlockEntities;
import com.belvatix.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Large turbine controller. A rotor is fitted by hand and taken back out
 *  with a crowbar. */
public class LargeTurbineBlock extends MultiblockControllerBlock {
    public final TurbineKind kind;

    public LargeTurbineBlock(Properties props, TurbineKind kind) {
        super(props, ModBlockEntities.LARGE_TURBINE);
        this.kind = kind;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // A non-empty stack held by a player whom MachineSettings.mayEdit refuses skips rotor
        // handling entirely.
        if (!stack.isEmpty() && !MachineSettings.mayEdit(player, level, pos))
            return super.useItemOn(stack, state, level, pos, player, hand, hit);
        if (!kind.needsRotor() || !(level.getBlockEntity(pos) instanceof LargeTurbineBlockEntity turbine))
            return super.useItemOn(stack, state, level, pos, player, hand, hit);

        if (stack.getItem() instanceof TurbineRotorItem) {
            if (!level.isClientSide()) {
                if (turbine.rotor().isEmpty()) {
                    // split(1) takes one item off the held stack and the turbine keeps it, so
                    // holding 3 rotors leaves 2.
                    turbine.setRotor(stack.split(1));
                    player.sendOverlayMessage(Component.translatable("message.belvatix.rotor_fitted"));
                } else {
                    player.sendOverlayMessage(Component.translatable("message.belvatix.rotor_already"));
                }
            }
            // Returned even when a rotor was already fitted, so a rotor click never falls through
            // to the parent.
            return InteractionResult.SUCCESS;
        }
        // With no rotor fitted, a crowbar click falls through to the parent.
        if (stack.is(ModItems.CROWBAR.get()) && !turbine.rotor().isEmpty()) {
            if (!level.isClientSide()) {
                ItemStack rotor = turbine.rotor();
                turbine.setRotor(ItemStack.EMPTY);
                // When the inventory does not take the rotor, it drops one block above the
                // controller.
                if (!player.getInventory().add(rotor)) Block.popResource(level, pos.above(), rotor);
            }
            return InteractionResult.SUCCESS;
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }
}
