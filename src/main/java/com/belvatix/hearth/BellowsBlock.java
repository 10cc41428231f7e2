/*
 * Defines the bellows block, whose state holds only FACING while BellowsBlockEntity does the work.
 * The block entity is ticked on the server, and an empty-handed use hands the player to pump.
 * Rotation and mirroring turn FACING with the block so the nozzle keeps pointing the same way
 * relative to its surroundings.
 */
package com.belvatix.hearth;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/** A bellows: its nozzle (FACING) points at the fire; an empty hand pumps it. */
public class BellowsBlock extends BaseEntityBlock {
    /**
     * Reuses the vanilla horizontal facing property, so FACING only ever holds north, south, east
     * or west.
     */
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    public BellowsBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BellowsBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // Only the server gets a ticker; the client receives null, so serverTick always runs with
        // a ServerLevel and never on the client.
        if (!(level instanceof ServerLevel server)) return null;
        // createTickerHelper gives a ticker only when the requested type is the bellows entity
        // type and returns null for any other type.
        return createTickerHelper(type, HearthBlocks.BELLOWS_ENTITY.get(), (lvl, pos, st, be) -> be.serverTick(server));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The nozzle points where the placer looks, at the fire in front.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // Pumping happens on the server only, but SUCCESS is returned on both sides so the client
        // also treats the click as handled.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof BellowsBlockEntity bellows) {
            bellows.pump(player);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror is turned into the rotation that carries FACING onto its mirrored direction,
        // and rotate then applies it, so the two stay consistent.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }
}
