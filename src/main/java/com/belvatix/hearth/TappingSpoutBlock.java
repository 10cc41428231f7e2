/*
 * Defines the tapping spout block, which hangs on a side face and records FACING and FULL while
 * TappingSpoutBlockEntity ticks on the server. FACING points out from the tapped trunk, and log()
 * turns a spout position and facing back into the trunk's position. An empty hand moves whatever
 * empty() returns into the player's inventory and drops what does not fit.
 */
package com.belvatix.hearth;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * A spout hung on the side of a trunk. FACING points away from the trunk; FULL shows a cup with
 * something in it. An empty hand empties the cup.
 */
public class TappingSpoutBlock extends BaseEntityBlock {
    /**
     * The property is horizontal only, matching getStateForPlacement, which refuses the top and
     * bottom faces.
     */
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
    public static final BooleanProperty FULL = BooleanProperty.create("full");

    public TappingSpoutBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(FULL, false));
    }

    /** The trunk a spout at pos facing this way taps. */
    public static BlockPos log(BlockPos pos, Direction facing) {
        // Steps once against FACING: a spout at 0,64,0 facing north taps the block at 0,64,1,
        // since north is toward negative z.
        return pos.relative(facing.getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TappingSpoutBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        if (!(level instanceof ServerLevel server)) return null;
        // Only the server ticks; createTickerHelper returns null unless the requested type is the
        // spout's.
        return createTickerHelper(type, HearthBlocks.TAPPING_SPOUT_ENTITY.get(), (lvl, pos, st, be) -> be.serverTick(server));
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // Only the side of a block holds a spout.
        Direction face = context.getClickedFace();
        // Clicking a trunk's east face gives FACING east, so log() steps west back onto the
        // clicked trunk; a null state stops the placement.
        return face.getAxis().isHorizontal() ? defaultBlockState().setValue(FACING, face) : null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // Emptying runs on the server only, though SUCCESS is returned on both sides so the click
        // counts as handled.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof TappingSpoutBlockEntity spout) {
            for (ItemStack stack : spout.empty()) {
                // Inventory.add may keep part of a stack, and the rest is dropped at the player's
                // position.
                if (!player.getInventory().add(stack)) Containers.dropItemStack(player.level(), player.getX(), player.getY(), player.getZ(), stack);
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror becomes the rotation that carries FACING to its mirrored direction, and rotate
        // applies it, so the spout stays pointed away from its trunk.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, FULL);
    }
}
