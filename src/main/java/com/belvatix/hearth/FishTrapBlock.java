/*
 * Defines the fish trap block, a waterloggable block whose FishTrapBlockEntity ticks on the
 * server. Placing it into a water source waterlogs it, and while waterlogged it reports still
 * water and keeps neighbouring water flowing. Bait offered by hand goes to addBait, and the hand
 * loses only the count addBait returns. Other items fall through to the empty-hand path. There,
 * sneaking sends the trap's status lines as chat messages, and otherwise the catch moves into the
 * player's inventory, with any overflow dropped.
 */
package com.belvatix.hearth;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * A wicker fish trap, sunk in water. Bait goes in by hand, an empty hand takes the catch, and
 * sneaking shows how it is doing.
 */
public class FishTrapBlock extends BaseEntityBlock implements SimpleWaterloggedBlock {
    /**
     * Uses the vanilla waterlogged flag, so buckets can fill and empty the trap through
     * SimpleWaterloggedBlock.
     */
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public FishTrapBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(WATERLOGGED, false));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FishTrapBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        if (!(level instanceof ServerLevel server)) return null;
        // Ticking is server-only; createTickerHelper returns null unless the requested type is the
        // fish trap's.
        return createTickerHelper(type, HearthBlocks.FISH_TRAP_ENTITY.get(), (lvl, pos, st, be) -> be.serverTick(server));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        FluidState fluid = context.getLevel().getFluidState(context.getClickedPos());
        // Only a water source at the placement spot waterlogs the trap; flowing water or any other
        // fluid leaves WATERLOGGED false.
        return defaultBlockState().setValue(WATERLOGGED, fluid.is(FluidTags.WATER) && fluid.isSource());
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // A waterlogged trap reports a still water source, so the water looks and behaves as if it
        // fills the block.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighbourPos, BlockState neighbour, RandomSource random) {
        // Any neighbour change on a waterlogged trap schedules a water tick, so the water inside
        // spreads into freshly opened space as it does for vanilla waterlogged blocks.
        if (state.getValue(WATERLOGGED)) ticks.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        return super.updateShape(state, level, ticks, pos, direction, neighbourPos, neighbour, random);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Non-bait items, or a missing block entity, fall through to useWithoutItem, so holding
        // anything else still takes the catch or shows the status.
        if (!FishTrapBlockEntity.isBait(stack) || !(level.getBlockEntity(pos) instanceof FishTrapBlockEntity trap)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // addBait leaves the offered stack alone; the hand gives up what went in.
        if (!level.isClientSide()) stack.consume(trap.addBait(stack), player);
        // SUCCESS is returned on the client too, so the click counts as handled there even though
        // bait only moves on the server.
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof FishTrapBlockEntity trap) {
            // Sneaking reads the trap's state instead of emptying it.
            if (player.isSecondaryUseActive()) {
                List<Component> lines = new ArrayList<>();
                trap.addInfo(lines);
                lines.forEach(player::sendSystemMessage);
            } else {
                for (ItemStack fish : trap.takeCatch()) {
                    // Fish that the inventory cannot fully hold are dropped at the player's
                    // position.
                    if (!player.getInventory().add(fish)) Containers.dropItemStack(player.level(), player.getX(), player.getY(), player.getZ(), fish);
                }
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(WATERLOGGED);
    }
}
