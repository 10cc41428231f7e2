/*
 * Joins the rotation network on every side and lets a player turn it by hand. Placement and
 * removal both pass the position to RotationNet.changed. A use without an item calls turn on the
 * block entity, which also gets a server ticker.
 */
package com.belvatix.block;

import com.belvatix.blockentity.HandCrankBlockEntity;
import com.belvatix.registry.PowerRegistry;
import com.belvatix.rotation.Rotating;
import com.belvatix.rotation.RotationNet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/** Turned by hand, it drives the rotation network for a little while per turn. */
public class HandCrankBlock extends BaseEntityBlock implements Rotating {
    public HandCrankBlock(Properties props) {
        super(props);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HandCrankBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        if (!(level instanceof ServerLevel server)) return null;
        // Only the hand crank entity type receives the ticker, and only in a ServerLevel; it ticks
        // with the captured server level.
        return createTickerHelper(type, PowerRegistry.HAND_CRANK_ENTITY.get(), (lvl, pos, st, be) -> be.serverTick(server));
    }

    @Override
    public boolean turnsOn(BlockState state, Direction side) {
        // This is true for every side, so the crank connects through any face.
        return true;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // level is not narrowed to a server here, so this call runs on client and server levels
        // alike.
        RotationNet.changed(level, pos);
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // Removal passes the same position to RotationNet.changed, this time always with a
        // ServerLevel.
        RotationNet.changed(level, pos);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // Turning happens on the server only, with the player passed along to turn; both sides
        // return SUCCESS.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof HandCrankBlockEntity crank) crank.turn(player);
        return InteractionResult.SUCCESS;
    }
}
