package com.belvatix.block;

import com.belvatix.blockentity.HandStationBlockEntity;
import com.belvatix.machine.HandStation;
import com.belvatix.registry.MachineMultiblocks;
import com.belvatix.rotation.Rotating;
import com.belvatix.rotation.RotationNet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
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
 * A station that does a machine's gentlest recipes by hand: use it with items to put them in (a
 * bucket fills or empties its tank), with an empty hand to work it, and sneak-use it to take
 * everything back.
 */
public class HandStationBlock extends BaseEntityBlock implements Rotating {
    public final HandStation station;

    public HandStationBlock(Properties props, HandStation station) {
        super(props);
        this.station = station;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HandStationBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        if (!(level instanceof ServerLevel server)) return null;
        return createTickerHelper(type, MachineMultiblocks.HAND_STATION_ENTITY.get(), (lvl, pos, st, be) -> be.serverTick(server));
    }

    /** The sifting table and the mixing bowl are turned by the rotation network. */
    @Override
    public boolean turnsOn(BlockState state, Direction side) {
        return station.rotary();
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        RotationNet.changed(level, pos);
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        RotationNet.changed(level, pos);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // An empty hand goes on to useWithoutItem, which works the station.
        if (stack.isEmpty() || player.isSecondaryUseActive() || !(level.getBlockEntity(pos) instanceof HandStationBlockEntity bench)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // A fluid container goes to the tank; anything else into the slots.
        InteractionResult fluid = MachineBlock.useFluidContainer(level, pos, player, hand, hit);
        if (fluid != InteractionResult.TRY_WITH_EMPTY_HAND) return fluid;
        if (!level.isClientSide()) bench.insert(stack);
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (level instanceof ServerLevel server && level.getBlockEntity(pos) instanceof HandStationBlockEntity bench) {
            if (player.isSecondaryUseActive()) bench.takeBack(player);
            else player.sendOverlayMessage(bench.work(server));
        }
        return InteractionResult.SUCCESS;
    }
}
