/*
 * Block for the fermentation barrel: it creates a FermentationBarrelBlockEntity, ticks it only on
 * the server, and routes player clicks into it. A held tree bark item is fed into the barrel's
 * bark count, and any other held item goes to the shared fluid-container handler. An empty-handed
 * click reports the tank's state as an overlay message. All reads and writes happen on the server
 * side; on the client each click just returns success.
 */
package com.belvatix.food;

import com.belvatix.block.MachineBlock;
import com.belvatix.fluid.FluidTank;
import com.belvatix.hearth.HearthBlocks;
import com.belvatix.util.Counts;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

public class FermentationBarrelBlock extends BaseEntityBlock {

    public FermentationBarrelBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FermentationBarrelBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
        Level level, BlockState state, BlockEntityType<T> type) {
        // Clients get no ticker. On the server, createTickerHelper yields a ticker only when the
        // requested type is the barrel's own entity type, and each tick calls serverTick.
        return level.isClientSide() ? null : createTickerHelper(type,
            FoodBlocks.FERMENTATION_BARREL_ENTITY.get(),
            (lvl, pos, blockState, barrel) -> barrel.serverTick());
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
                                          BlockPos pos, Player player, InteractionHand hand,
                                          BlockHitResult hit) {
        // Bark is fed into the barrel; anything else is treated as a fluid container.
        if (stack.is(HearthBlocks.TREE_BARK.get())) {
            // The client does nothing here but still returns SUCCESS below, so held bark never
            // falls through to the fluid-container path on either side.
            if (!level.isClientSide()
                && level.getBlockEntity(pos) instanceof FermentationBarrelBlockEntity barrel) {
                // addBark refuses once MAX_BARK is held, and the item is taken only on success.
                // The message shows the count after the increment, so 3 bark becomes 4.
                if (barrel.addBark()) {
                    stack.consume(1, player);
                    player.sendOverlayMessage(Component.translatable(
                        "message.belvatix.barrel_bark", barrel.bark()));
                } else {
                    player.sendOverlayMessage(Component
                        .translatable("message.belvatix.barrel_bark_full"));
                }
            }
            return InteractionResult.SUCCESS;
        }
        return MachineBlock.useFluidContainer(level, pos, player, hand, hit);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (!level.isClientSide()
            && level.getBlockEntity(pos) instanceof FermentationBarrelBlockEntity barrel) {
            FluidTank tank = barrel.tank();
            // The cases are checked in order. First comes an empty tank. Next is water with a
            // negative ticksLeft, which for water means too little bark to steep, so the message
            // shows the bark held against the bark needed. Otherwise the fluid and its amount are
            // reported as either finished or still working.
            if (tank.amount() <= 0) {
                player.sendOverlayMessage(Component.translatable("message.belvatix.barrel_empty"));
            } else if (tank.fluid().isSame(Fluids.WATER) && barrel.ticksLeft() < 0) {
                player.sendOverlayMessage(Component.translatable(
                    "message.belvatix.barrel_needs_bark",
                    barrel.bark(), barrel.barkNeeded()));
            } else {
                int left = barrel.ticksLeft();
                var what = tank.fluid().getFluidType().getDescription();
                // Here a negative ticksLeft means the fluid does not change further, such as
                // vinegar or tannin. Otherwise left / 1200 turns ticks into minutes at 20 ticks
                // per second, with a floor of 1. For example, 2500 ticks shows 2 and 500 ticks
                // shows 1 rather than 0.
                player.sendOverlayMessage(left < 0
                    ? Component.translatable("message.belvatix.barrel_done",
                    Counts.grouped(tank.amount()), what)
                    : Component.translatable("message.belvatix.barrel_working",
                    Counts.grouped(tank.amount()), what,
                    ModFluidsName.next(barrel),
                    Math.max(1, left / 1200)));
            }
        }
        return InteractionResult.SUCCESS;
    }

    /** Display name of the fluid the barrel's contents turn into, empty when inert. */
    private static final class ModFluidsName {
        /**
         * Returns an empty component instead of null, so the message argument always has a value.
         */
        static Component next(FermentationBarrelBlockEntity barrel) {
            Fluid next = barrel.next();
            return next == null
                ? Component.empty()
                : next.getFluidType().getDescription();
        }
    }
}
