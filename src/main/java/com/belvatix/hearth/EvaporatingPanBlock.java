/*
 * Defines the evaporating pan block, whose state holds a single CONTENT value from 0 to 2 while
 * EvaporatingPanBlockEntity does the work on server ticks. A use with a held item goes to the
 * shared machine fluid-container handling. An empty hand collects salt from the block entity and
 * gives it to the player.
 */
package com.belvatix.hearth;

import com.belvatix.block.MachineBlock;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * A shallow pan drying salt water. CONTENT shows what lies in it: 0 nothing, 1 water, 2 salt.
 * Fluid containers fill it; an empty hand takes the salt.
 */
public class EvaporatingPanBlock extends BaseEntityBlock {
    /**
     * Only three values exist, 0, 1 and 2; setting any other value on a state fails with an
     * exception.
     */
    public static final IntegerProperty CONTENT = IntegerProperty.create("content", 0, 2);

    public EvaporatingPanBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(CONTENT, 0));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EvaporatingPanBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // The client gets no ticker, so serverTick only ever sees a ServerLevel.
        if (!(level instanceof ServerLevel server)) return null;
        return createTickerHelper(type, HearthBlocks.EVAPORATING_PAN_ENTITY.get(), (lvl, pos, st, be) -> be.serverTick(server));
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Every held item, fluid container or not, goes to the shared handler, and its result
        // decides whether the click falls through to the empty-hand path.
        return MachineBlock.useFluidContainer(level, pos, player, hand, hit);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof EvaporatingPanBlockEntity pan) {
            // An empty stack from takeSalt gives the player nothing.
            ItemStack salt = pan.takeSalt();
            // Inventory.add may take only part of the stack; whatever is left is dropped at the
            // player's position rather than lost.
            if (!salt.isEmpty() && !player.getInventory().add(salt)) Containers.dropItemStack(player.level(), player.getX(), player.getY(), player.getZ(), salt);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(CONTENT);
    }
}
