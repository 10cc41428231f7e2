/*
 * Defines a block that links to the rotation network through every face except its input face. The
 * input side is stored as FACING and set at placement so that it faces into the block that was
 * clicked. A TorqueCouplerBlockEntity is made for each block and ticked only on the server.
 * Placing or removing the block tells RotationNet that the network changed at its position.
 */
package com.belvatix.block;

import com.belvatix.registry.PowerRegistry;
import com.belvatix.blockentity.TorqueCouplerBlockEntity;
import com.belvatix.rotation.Rotating;
import com.belvatix.rotation.RotationNet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

import org.jspecify.annotations.Nullable;

/**
 * Brings another mod's rotation into the network: its input side faces the block it was placed
 * against, and the other sides join the network.
 */
public class TorqueCouplerBlock extends BaseEntityBlock implements Rotating {
    /** The input side. */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

    public TorqueCouplerBlock(Properties props) {
        super(props);
        // North is only the default state; placement through getStateForPlacement replaces it.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TorqueCouplerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        if (!(level instanceof ServerLevel server)) return null;
        // The ticker is returned only when the type is the torque coupler type, and it ticks with
        // the captured ServerLevel.
        return createTickerHelper(type, PowerRegistry.TORQUE_COUPLER_ENTITY.get(), (lvl, pos, st, be) -> be.serverTick(server));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The clicked face points out of the block placed against, so its opposite points from the
        // new block back into it; for example, clicking a block's top face gives FACING DOWN.
        return defaultBlockState().setValue(FACING, context.getClickedFace().getOpposite());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public boolean turnsOn(BlockState state, Direction side) {
        // Every side except the input one turns, which keeps the input face out of the network's
        // connections.
        return side != state.getValue(FACING);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Runs on every placement, including state changes in place, because oldState isn't
        // checked.
        RotationNet.changed(level, pos);
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        RotationNet.changed(level, pos);
    }
}
