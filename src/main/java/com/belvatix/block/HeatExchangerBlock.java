/*
 * Makes the controller of a heat exchanger multiblock react to screwdrivers; any other use goes to
 * the multiblock controller's own handling. The one-argument constructor binds the exchanger block
 * entity type from the power registry, while the two-argument one lets a variant bind another
 * type. On the server, a screwdriver used on a face with no cover flips the block entity's
 * superheated flag, wears the tool in the hand that held it, and shows the new mode as an overlay
 * message.
 */
package com.belvatix.block;

import com.belvatix.blockentity.HeatExchangerBlockEntity;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.registry.PowerRegistry;
import com.belvatix.tool.ToolTags;
import com.belvatix.tool.ToolWear;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The controller of a heat exchanger multiblock, large by default or of the given block entity type. A
 * screwdriver on an uncovered face switches it between steam and superheated steam.
 */
public class HeatExchangerBlock extends MultiblockControllerBlock {
    public HeatExchangerBlock(Properties props) {
        this(props, PowerRegistry.HEAT_EXCHANGER);
    }

    public HeatExchangerBlock(Properties props, Supplier<? extends BlockEntityType<? extends MachineBlockEntity>> type) {
        super(props, type);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                          BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Falls through to the parent when the item isn't a screwdriver, when the block entity
        // isn't an exchanger, or when the clicked face carries a cover, so a covered face gets the
        // parent's handling.
        if (!stack.is(ToolTags.SCREWDRIVERS)
                || !(level.getBlockEntity(pos) instanceof HeatExchangerBlockEntity exchanger)
                || exchanger.cover(hitResult.getDirection()) != null)
            return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
        if (!level.isClientSide()) {
            exchanger.setSuperheated(!exchanger.superheated());
            // The equipment slot follows the hand that was used, so the wear lands on the stack
            // actually held.
            ToolWear.use(stack, player, hand == InteractionHand.MAIN_HAND
                    ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
            // The message is read after the toggle, so it names the mode now in force.
            player.sendOverlayMessage(Component.translatable(exchanger.superheated()
                    ? "message.belvatix.boiler_superheated" : "message.belvatix.boiler_steam"));
        }
        return InteractionResult.SUCCESS;
    }
}
