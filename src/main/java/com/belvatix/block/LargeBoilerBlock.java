/*
 * Controller block of a large boiler multiblock, tied to the large-boiler block entity type. A
 * screwdriver click on a face without a cover toggles superheating, if the boiler kind allows it.
 * Any other click goes to the parent controller's handling.
 */
package com.belvatix.block;

import com.belvatix.blockentity.LargeBoilerBlockEntity;
import com.belvatix.machine.LargeBoilerKind;
import com.belvatix.registry.ModBlockEntities;
import com.belvatix.tool.ToolTags;
import com.belvatix.tool.ToolWear;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The controller of a large boiler. A screwdriver on an uncovered face toggles
 * superheating, if this kind of boiler supports it.
 */
public class LargeBoilerBlock extends MultiblockControllerBlock {
    /**
     * Decides whether this boiler can be superheated at all.
     */
    public final LargeBoilerKind kind;

    public LargeBoilerBlock(BlockBehaviour.Properties properties, LargeBoilerKind kind) {
        super(properties, ModBlockEntities.LARGE_BOILER);
        this.kind = kind;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                          BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // A covered face passes the click on.
        if (!stack.is(ToolTags.SCREWDRIVERS)
                || !kind.canSuperheat()
                || !(level.getBlockEntity(pos) instanceof LargeBoilerBlockEntity boiler)
                || boiler.cover(hitResult.getDirection()) != null)
            return super.useItemOn(stack, state, level, pos, player, hand, hitResult);
        // The toggle runs only on the server, and tool wear and the message follow only when the
        // toggle reports a change.
        if (!level.isClientSide() && boiler.toggleSuperheated()) {
            // The slot matches the hand holding the screwdriver, so the wear lands on that stack.
            ToolWear.use(stack, player, hand == InteractionHand.MAIN_HAND
                    ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
            // Shows the state after the toggle: superheated, or back to steam.
            player.sendOverlayMessage(Component.translatable(boiler.superheated()
                    ? "message.belvatix.boiler_superheated" : "message.belvatix.boiler_steam"));
        }
        // Returned on client and server alike once the screwdriver click is taken here.
        return InteractionResult.SUCCESS;
    }
}
