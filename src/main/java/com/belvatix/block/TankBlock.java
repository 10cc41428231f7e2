/*
 * Defines a tank block that holds its capacity and creates a TankBlockEntity for each placed tank.
 * Only a server level gets a ticker, which runs the block entity's serverTick with that
 * ServerLevel. Every item use, whatever is held, goes to MachineBlock's shared fluid-container
 * handling.
 */
package com.belvatix.block;

import com.belvatix.blockentity.TankBlockEntity;
import com.belvatix.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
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

/** A tank or drum of one fluid; buckets and other containers fill and empty it. */
public class TankBlock extends BaseEntityBlock {
    /** In mB. */
    public final int capacity;

    public TankBlock(Properties props, int capacity) {
        super(props);
        this.capacity = capacity;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TankBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // Returning null on the client means tanks don't tick there.
        if (!(level instanceof ServerLevel server)) return null;
        // createTickerHelper yields a ticker only when the requested type is the tank type, and
        // the lambda uses the captured server level rather than its own level argument.
        return createTickerHelper(type, ModBlockEntities.TANK.get(), (lvl, pos, st, be) -> be.serverTick(server));
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // The held stack isn't passed along; the helper gets the player and the hand instead.
        return MachineBlock.useFluidContainer(level, pos, player, hand, hit);
    }
}
