/*
 * Defines a redstone signal source whose output depends on the LIT state and points one way, set
 * by FACING. Placement stores the placer's horizontal direction in FACING. getSignal and
 * getDirectSignal then answer 15 toward a single side while LIT is true, and 0 otherwise. A
 * server-side ticker hands each tick to the block entity, and the same entity is the menu opened
 * on use. This class reads LIT but never changes it.
 */
package com.belvatix.automation;

import com.belvatix.registry.PowerRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * A redstone gate whose logic is set in its menu. It reads its back and sides and powers the block
 * in front while its output is on (LIT).
 */
public class ProgrammableRedstoneBlock extends BaseEntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public ProgrammableRedstoneBlock(Properties props) {
        super(props);
        // Defaults are facing north with the output off, so a fresh state emits nothing until LIT
        // becomes true.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(LIT, false));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ProgrammableRedstoneBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // Client levels get no ticker, so serverTick runs only on the server. The lambda ticks
        // with the captured ServerLevel, not its own lvl argument.
        if (!(level instanceof ServerLevel server)) return null;
        // createTickerHelper yields a ticker only when the requested type is the programmable
        // redstone entity type; for any other type the result is null.
        return createTickerHelper(type, PowerRegistry.PROGRAMMABLE_REDSTONE_ENTITY.get(),
                (lvl, pos, st, be) -> be.serverTick(server));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The output faces away from the placer.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered here, or the constructor's registerDefaultState could
        // not set them.
        builder.add(FACING, LIT);
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        // This is always true, so neighbours keep asking getSignal even while LIT is false; in
        // that case it answers 0.
        return true;
    }

    /**
     * Example: with FACING east and LIT true, only direction west gets 15. With LIT false, every
     * direction gets 0.
     */
    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // Only the block in front, which asks from the opposite direction, is powered.
        return state.getValue(LIT) && direction == state.getValue(FACING).getOpposite() ? 15 : 0;
    }

    @Override
    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // Strong power mirrors weak power, so the powered block is strongly powered and can pass
        // the signal on to its own neighbours.
        return getSignal(state, level, pos, direction);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // The menu opens only on the server, and only if the entity at pos is this gate's entity.
        // Both sides return SUCCESS, so the use is consumed either way.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof ProgrammableRedstoneBlockEntity gate) {
            player.openMenu(gate);
        }
        return InteractionResult.SUCCESS;
    }
}
