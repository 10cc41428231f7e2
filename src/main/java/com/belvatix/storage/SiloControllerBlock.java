/*
 * Turns a placed controller into a SiloControllerBlockEntity that is ticked only on the server and
 * rescans the silo around it. A plain right-click reports whether the silo is formed, its totals
 * and each stored fluid. Crouching toggles excess voiding for players allowed to edit. A held item
 * is passed to the shared fluid-container handling. The comparator output compares the entity's
 * stored total with the capacity that the entity keeps in step with the shape.
 */
package com.belvatix.storage;

import com.belvatix.block.MachineBlock;
import com.belvatix.machine.MachineSettings;
import com.belvatix.util.Counts;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/** The silo's controller: reports its state, toggles voiding and drives a comparator. */
public class SiloControllerBlock extends BaseEntityBlock {
    public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;

    public SiloControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is only the fallback; placement always sets a facing.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Facing the opposite of the player's horizontal look makes the front point back at
        // whoever placed it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SiloControllerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
            BlockEntityType<T> type) {
        // Clients get no ticker at all, so shape scans and capacity updates happen only on the
        // server.
        if (!(level instanceof ServerLevel server))
            return null;
        // The lambda captures the ServerLevel from this call, and the vanilla helper yields null
        // if the requested type is not the controller's entity type.
        return createTickerHelper(type, StorageBlocks.SILO_CONTROLLER_ENTITY.get(),
                (blockLevel, blockPos, blockState, entity) -> entity.serverTick(server));
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Any held item goes through the machine fluid-container logic, so information and voiding
        // are reached only with an empty hand.
        return MachineBlock.useFluidContainer(level, pos, player, hand, hitResult);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hitResult) {
        // The client returns success at once so the hand swings, while the server does the real
        // work and sends the messages.
        if (level.isClientSide())
            return InteractionResult.SUCCESS;
        // A missing or foreign block entity still consumes the click instead of falling through to
        // other interactions.
        if (!(level.getBlockEntity(pos) instanceof SiloControllerBlockEntity silo))
            return InteractionResult.SUCCESS;
        var storage = silo.storage();

        if (player.isShiftKeyDown()) {
            // Crouch to toggle excess-disposal.
            if (!MachineSettings.mayEdit(player, level, pos))
                return InteractionResult.FAIL;
            // The setting is flipped first, so the overlay message reads the new value.
            storage.setVoidExcess(!storage.voidExcess());
            player.sendOverlayMessage(Component.translatable(storage.voidExcess()
                    ? "message.belvatix.fluid_silo.void_on"
                    : "message.belvatix.fluid_silo.void_off"));
            return InteractionResult.SUCCESS;
        }

        var shape = silo.shape();
        // With no valid shape, the message is given the maximum column height so the player knows
        // the size limit.
        if (shape == null) {
            player.sendSystemMessage(Component.translatable(
                    "message.belvatix.fluid_silo.unformed",
                    SiloShape.MAX_CORES).withStyle(ChatFormatting.RED));
        } else {
            // Totals come from the storage even when formed, so fluids kept while the shape
            // changed still show.
            player.sendSystemMessage(Component.translatable(
                    "message.belvatix.fluid_silo.formed",
                    shape.cores(), Counts.grouped(storage.total()), Counts.grouped(storage.capacity()),
                    storage.kinds(), 16));
        }
        // Walks every slot of the storage and prints only the non-empty ones, one chat line per
        // fluid.
        for (int i = 0; i < storage.size(); i++) {
            if (!storage.getResource(i).isEmpty())
                player.sendSystemMessage(Component.translatable(
                        "message.belvatix.fluid_silo.line",
                        storage.getResource(i).getFluid().getFluidType().getDescription(),
                        Counts.grouped(storage.getAmountAsLong(i))).withStyle(ChatFormatting.GRAY));
        }
        // Repeated in chat because the toggle message appears only in the overlay.
        if (storage.voidExcess())
            player.sendSystemMessage(Component.translatable("message.belvatix.fluid_silo.void_on")
                    .withStyle(ChatFormatting.GOLD));
        return InteractionResult.SUCCESS;
    }

    /** Fill level as 1..15, or 0 when empty or unformed. */
    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) {
        // Zero is also the output while the entity is missing, for example before it is created.
        if (!(level.getBlockEntity(pos) instanceof SiloControllerBlockEntity silo))
            return 0;
        long total = silo.storage().total();
        long capacity = silo.storage().capacity();
        // Division is done in double, so 14 times a large total cannot overflow a long. Example:
        // 500 of 1000 gives 14*0.5 = 7, so output 8; a full silo gives 15. The min keeps a total
        // above capacity at 15, and any positive total gives at least 1.
        return total <= 0 || capacity <= 0 ? 0 : 1 + (int) Math.min(14.0, 14.0 * total / capacity);
    }
}
