/*
 * Handles a loose object on the ground that is picked up by hand; the constructor sets its shape,
 * dropped item and stack size, so one class covers each kind. It stays only on a block with a
 * sturdy top face: canSurvive checks this, and updateShape turns the block into air when the block
 * below changes and the check fails. A right-click on the server gives the player count items and
 * then removes the block.
 */
package com.belvatix.nature;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Something lying loose on the ground (sticks, a rock, driftwood, shells): right-click to pick it up. */
public class LooseGroundBlock extends Block {
    private final VoxelShape shape;
    /**
     * Looked up with get() at each pick-up.
     */
    private final Supplier<? extends Item> drop;
    /**
     * The stack size handed over on each pick-up, passed straight into the ItemStack.
     */
    private final int count;

    public LooseGroundBlock(VoxelShape shape, Supplier<? extends Item> drop, int count,
            BlockBehaviour.Properties properties) {
        super(properties);
        this.shape = shape;
        this.drop = drop;
        this.count = count;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shape;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        // Only a sturdy upward face counts, so the object cannot rest on something like a fence or
        // on air.
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction direction, BlockPos neighbourPos, BlockState neighbour, RandomSource random) {
        // Only a change below can take away its support, so every other direction goes to the
        // default handling.
        return direction == Direction.DOWN && !canSurvive(state, level, pos)
                ? Blocks.AIR.defaultBlockState()
                : super.updateShape(state, level, ticks, pos, direction, neighbourPos, neighbour, random);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // Inventory and world change only on the server; both sides return SUCCESS.
        if (!level.isClientSide()) {
            ItemStack stack = new ItemStack(drop.get(), count);
            // If the inventory cannot take everything, add returns false and what is left of the
            // stack drops at the player's position in the player's own level.
            if (!player.getInventory().add(stack)) Containers.dropItemStack(player.level(), player.getX(), player.getY(), player.getZ(), stack);
            // Removing the block this way gives no loot of its own, so the stack above is the only
            // yield.
            level.removeBlock(pos, false);
            level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.3F, 1.2F);
        }
        return InteractionResult.SUCCESS;
    }
}
