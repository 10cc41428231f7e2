/*
 * Block side of a drying rack. On the server a ticker drives the rack's block entity. Using it
 * with an item that has a drying recipe hangs one of it. Empty-handed use either lists progress
 * (when sneaking) or takes one finished item. The block state carries only LOADED, and nothing in
 * this class sets it after the default.
 */
package com.belvatix.qol;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * A drying rack: use with something to hang it, empty-handed to take the first finished thing
 * down, sneaking to see how far each has come. LOADED shows anything hanging.
 */
public class DryingRackBlock extends BaseEntityBlock {
    public static final BooleanProperty LOADED = BooleanProperty.create("loaded");

    public DryingRackBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // LOADED starts false.
        registerDefaultState(stateDefinition.any().setValue(LOADED, false));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DryingRackBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // The client gets no ticker, so drying advances only on the server; the server level is
        // captured here and handed to serverTick.
        if (!(level instanceof ServerLevel server)) return null;
        // createTickerHelper yields null unless the requested type is the rack's entity type.
        return createTickerHelper(type, QolBlocks.DRYING_RACK_ENTITY.get(), (lvl, pos, st, be) -> be.serverTick(server));
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Items with no drying recipe, or a missing rack entity, return TRY_WITH_EMPTY_HAND so
        // useWithoutItem runs instead; right-clicking with a sword takes a finished item down.
        if (!DryingRackBlockEntity.recipes().containsKey(stack.getItem())
                || !(level.getBlockEntity(pos) instanceof DryingRackBlockEntity rack)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // One item is consumed only when hang accepts it; a refused hang leaves the held stack as
        // it was.
        if (!level.isClientSide() && rack.hang(stack)) stack.consume(1, player);
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof DryingRackBlockEntity rack) {
            // Sneaking reports progress in chat instead of taking anything.
            if (player.isSecondaryUseActive()) {
                List<Component> lines = new ArrayList<>();
                rack.addInfo(lines);
                lines.forEach(player::sendSystemMessage);
            } else {
                ItemStack taken = rack.takeOne();
                // An empty result means nothing was ready; a taken item that does not fit in the
                // inventory is dropped at the player's position.
                if (!taken.isEmpty() && !player.getInventory().add(taken)) Containers.dropItemStack(player.level(), player.getX(), player.getY(), player.getZ(), taken);
            }
        }
        // SUCCESS on both sides even when nothing was hung or taken.
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LOADED);
    }
}
