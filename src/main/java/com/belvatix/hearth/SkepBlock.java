/*
 * Defines the skep block, whose state records OCCUPIED and a HONEY level from 0 to 4 while
 * SkepBlockEntity ticks on the server. Only a full skep, at HONEY 4, responds to items. Shears
 * drop honeycomb and one beeswax and lose a point of durability, and a glass bottle is traded for
 * a honey bottle; both reset HONEY to 0 without touching OCCUPIED. Comparators read HONEY directly
 * as their signal.
 */
package com.belvatix.hearth;

import com.belvatix.nature.NatureBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.ItemAbilities;

import org.jspecify.annotations.Nullable;

/** A straw hive. Full, shears cut out combs and beeswax and a bottle takes honey. */
public class SkepBlock extends BaseEntityBlock {
    public static final BooleanProperty OCCUPIED = BooleanProperty.create("occupied");
    /**
     * There are five levels, 0 to 4, and full() treats the top value as ready to harvest.
     */
    public static final IntegerProperty HONEY = IntegerProperty.create("honey", 0, 4);
    /** Honeycomb cut from a full skep. */
    private static final int COMBS = 3;

    public SkepBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(OCCUPIED, false).setValue(HONEY, 0));
    }

    /**
     * With HONEY capped at 4, this is true only at exactly 4.
     */
    public static boolean full(BlockState state) {
        return state.getValue(HONEY) >= 4;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SkepBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        if (!(level instanceof ServerLevel server)) return null;
        return createTickerHelper(type, HearthBlocks.SKEP_ENTITY.get(), (lvl, pos, st, be) -> be.serverTick(server));
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // A skep that is not full ignores every item and defers to the empty-hand path.
        if (!full(state)) return InteractionResult.TRY_WITH_EMPTY_HAND;
        // Any item able to perform the shears harvest action counts, not only vanilla shears.
        if (stack.canPerformAction(ItemAbilities.SHEARS_HARVEST)) {
            if (!level.isClientSide()) {
                // popResource spills the items at the skep as item entities instead of giving them
                // to the player.
                Block.popResource(level, pos, new ItemStack(Items.HONEYCOMB, COMBS));
                Block.popResource(level, pos, new ItemStack(NatureBlocks.BEESWAX.get()));
                stack.hurtAndBreak(1, player, hand);
                // UPDATE_ALL notifies neighbours and clients, so comparators and the shown honey
                // level follow the reset.
                level.setBlock(pos, state.setValue(HONEY, 0), Block.UPDATE_ALL);
            }
            return InteractionResult.SUCCESS;
        }
        if (stack.is(Items.GLASS_BOTTLE)) {
            if (!level.isClientSide()) {
                // One bottle from the held stack is used up for exactly one honey bottle.
                stack.consume(1, player);
                ItemStack honey = new ItemStack(Items.HONEY_BOTTLE);
                // If the inventory cannot take the honey bottle, it is dropped at the player's
                // position.
                if (!player.getInventory().add(honey)) Containers.dropItemStack(player.level(), player.getX(), player.getY(), player.getZ(), honey);
                level.setBlock(pos, state.setValue(HONEY, 0), Block.UPDATE_ALL);
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction side) {
        // The signal equals the honey level, so a comparator reads 0 when empty and up to 4 when
        // full.
        return state.getValue(HONEY);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(OCCUPIED, HONEY);
    }
}
