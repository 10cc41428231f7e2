/*
 * Holds one item type in a ticking block entity and lets players move stacks in and out by hand.
 * useItemOn hands a held stack to the entity's insert. An empty hand reaches useWithoutItem, which
 * pulls items out through extract and gives them to the player. Both changes run only on the
 * server, while the client still reports SUCCESS. FACING is chosen at placement so the front looks
 * back at the placer.
 */
package com.belvatix.block;

import com.belvatix.blockentity.BulkChestBlockEntity;
import com.belvatix.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * A chest holding a great amount of one item, shown on its front. Use it with an item to put the
 * stack in, with an empty hand to take a stack out.
 */
public class BulkChestBlock extends BaseEntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * This value is fixed at construction, and this class only stores it.
     */
    public final int capacity;

    public BulkChestBlock(Properties props, int capacity) {
        super(props);
        this.capacity = capacity;
        // North is only the default; getStateForPlacement replaces it when a player places the
        // block.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BulkChestBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        if (!(level instanceof ServerLevel server)) return null;
        // A ticker is returned only in a ServerLevel and only for the bulk chest entity type. It
        // ticks with the captured server level.
        return createTickerHelper(type, ModBlockEntities.BULK_CHEST.get(), (lvl, pos, st, be) -> be.serverTick(server));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The facing is the opposite of the placer's view. A player looking north places a chest
        // whose FACING is south, so its front faces them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // An empty hand goes on to useWithoutItem, which takes a stack out.
        if (stack.isEmpty() || !(level.getBlockEntity(pos) instanceof BulkChestBlockEntity chest)) return InteractionResult.TRY_WITH_EMPTY_HAND;
        // Insertion happens on the server only; the client answers SUCCESS at once without
        // touching the entity.
        if (!level.isClientSide()) chest.insert(stack);
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof BulkChestBlockEntity chest) {
            // The request is Integer.MAX_VALUE, so the amount handed out is bounded by extract
            // itself, not by this call.
            ItemStack out = chest.extract(Integer.MAX_VALUE);
            // An empty result means there is nothing to give. A stack the inventory refuses is
            // dropped at the player's position rather than lost.
            if (!out.isEmpty() && !player.getInventory().add(out)) Containers.dropItemStack(player.level(), player.getX(), player.getY(), player.getZ(), out);
        }
        return InteractionResult.SUCCESS;
    }
}
