package com.belvatix.block;

import com.belvatix.blockentity.ForgingAnvilBlockEntity;
import com.belvatix.machine.MachineEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.TriState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * An anvil for beating metal by hand: lay ingots or plates on it, strike it with a hammer on the face
 * whose work you want, and take the rest back with an empty hand.
 */
public class ForgingAnvilBlock extends BaseEntityBlock {
    /** The side the horn points to. */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    public ForgingAnvilBlock(Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ForgingAnvilBlockEntity(pos, state);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The horn points across the placer's view, as an anvil stands.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getClockWise());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /** Sneaking with an item in hand skips a block's use: force it for a sneaking hammer strike (double ingots). */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity().isSecondaryUseActive() && MachineEvents.isHammer(event.getItemStack())
                && event.getLevel().getBlockState(event.getPos()).getBlock() instanceof ForgingAnvilBlock) {
            event.setUseBlock(TriState.TRUE);
        }
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof ForgingAnvilBlockEntity anvil)) return InteractionResult.TRY_WITH_EMPTY_HAND;
        if (MachineEvents.isHammer(stack)) {
            if (level instanceof ServerLevel server) {
                player.sendOverlayMessage(anvil.strike(server, hit.getDirection(), player.isSecondaryUseActive(), stack, player));
            }
            return InteractionResult.SUCCESS;
        }
        if (!ForgingAnvilBlockEntity.workable(stack)) return InteractionResult.TRY_WITH_EMPTY_HAND;
        if (!level.isClientSide()) anvil.lay(stack);
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof ForgingAnvilBlockEntity anvil) {
            anvil.takeBack(player);
        }
        return InteractionResult.SUCCESS;
    }
}
