/*
 * Routes player uses of a ticking crucible block entity by the held item and by sneaking. A
 * ceramic mold triggers pour, which yields either a problem message or a cast item. Meltable items
 * go to insert, and sneaking with an empty hand calls takeBack. All changes happen on the server
 * only, and a mold is worn only when pour reports no problem.
 */
package com.belvatix.block;

import com.belvatix.blockentity.CrucibleBlockEntity;
import com.belvatix.item.CeramicMoldItem;
import com.belvatix.registry.MachineMultiblocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * A pot that melts metal set over a burning box. Use it with metal to put it in, with a fired mold
 * to cast, and sneak-use it to take unmelted pieces back (or chip out the metal).
 */
public class CrucibleBlock extends BaseEntityBlock {
    public CrucibleBlock(Properties props) {
        super(props);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CrucibleBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        if (!(level instanceof ServerLevel server)) return null;
        // Only the crucible entity type receives a ticker, and only in a ServerLevel; it ticks
        // with the captured server level.
        return createTickerHelper(type, MachineMultiblocks.CRUCIBLE_ENTITY.get(), (lvl, pos, st, be) -> be.serverTick(server));
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Sneaking, or a missing crucible entity, passes the use on to useWithoutItem, which acts
        // only for sneaking players.
        if (player.isSecondaryUseActive() || !(level.getBlockEntity(pos) instanceof CrucibleBlockEntity crucible)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        if (stack.getItem() instanceof CeramicMoldItem) {
            if (!level.isClientSide()) {
                // pour returns one record. A non-null problem means the pour failed, so no cast is
                // given and the mold is not worn.
                CrucibleBlockEntity.Pour pour = crucible.pour(stack);
                if (pour.problem() != null) {
                    player.sendOverlayMessage(pour.problem());
                } else {
                    // A fired mold wears by one pour.
                    stack.hurtAndBreak(1, player, hand);
                    // The cast goes into the inventory, or drops at the player's position if the
                    // inventory refuses it.
                    if (!player.getInventory().add(pour.cast())) Containers.dropItemStack(player.level(), player.getX(), player.getY(), player.getZ(), pour.cast());
                }
            }
            // The mold branch returns SUCCESS whether or not the pour failed.
            return InteractionResult.SUCCESS;
        }
        // Items that are not meltable pass on to useWithoutItem. Without sneaking, that does
        // nothing but still returns SUCCESS.
        if (!CrucibleBlockEntity.meltable(stack)) return InteractionResult.TRY_WITH_EMPTY_HAND;
        if (!level.isClientSide()) crucible.insert(stack);
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (player.isSecondaryUseActive() && !level.isClientSide()
                && level.getBlockEntity(pos) instanceof CrucibleBlockEntity crucible) {
            // takeBack receives the player, so returning the pieces is left to the entity.
            crucible.takeBack(player);
        }
        return InteractionResult.SUCCESS;
    }
}
