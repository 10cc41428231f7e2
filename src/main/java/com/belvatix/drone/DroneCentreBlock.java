/*
 * The drone centre's controller block. Placing it records the placing player as owner, using it
 * with a monitor link card links the card's stored target, and a plain use sends the drone panel
 * data for its position to the player. Sneaking falls through to the multiblock controller's own
 * handling in both use paths.
 */
package com.belvatix.drone;

import com.belvatix.block.MultiblockControllerBlock;
import com.belvatix.item.MonitorLinkCardItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The drone centre's controller. Whoever places it owns it; using it with a linked monitor card
 * links that machine, and a plain use opens its panel.
 */
public class DroneCentreBlock extends MultiblockControllerBlock {
    public DroneCentreBlock(Properties props) {
        super(props, DroneBlocks.DRONE_CENTRE_ENTITY);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The owner is set only on the server, only when the placer is a player, and only when the
        // block entity is a drone centre.
        if (!level.isClientSide() && placer instanceof Player player && level.getBlockEntity(pos) instanceof DroneCentreBlockEntity centre) {
            centre.setOwner(player);
        }
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // Any other item, a sneaking player or a missing drone centre entity falls back to the
        // controller's default item use.
        if (!(stack.getItem() instanceof MonitorLinkCardItem) || player.isSecondaryUseActive()
                || !(level.getBlockEntity(pos) instanceof DroneCentreBlockEntity centre)) {
            return super.useItemOn(stack, state, level, pos, player, hand, hit);
        }
        if (player instanceof ServerPlayer server) {
            GlobalPos target = MonitorLinkCardItem.link(stack);
            // A card with no link does nothing, and so does one linked in another dimension, since
            // only the position is passed on to link.
            if (target != null && target.dimension().equals(level.dimension())) {
                // Whatever message link returns is shown over the hotbar of the player who used
                // the card.
                server.sendOverlayMessage(centre.link(server, target.pos()));
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (player.isSecondaryUseActive()) return super.useWithoutItem(state, level, pos, player, hit);
        if (player instanceof ServerPlayer server) DroneNet.send(server, pos);
        return InteractionResult.SUCCESS;
    }
}
