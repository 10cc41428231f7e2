package com.belvatix.block;

import com.belvatix.blockentity.TrashCanBlockEntity;
import com.belvatix.tool.ToolTags;
import com.belvatix.tool.ToolWear;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.TriState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * A trash can that voids what it is given. Fluid from a held container can be poured into it,
 * secondary use sets an item or fluid filter, and using it with an empty hand opens its menu.
 */
public class TrashCanBlock extends BaseEntityBlock {

    public TrashCanBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TrashCanBlockEntity(pos, state);
    }

    /** Sneaking with an item in hand skips a block's use: force it on the can, which sets its filters then. */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity().isSecondaryUseActive()
                && event.getLevel().getBlockState(event.getPos()).getBlock() instanceof TrashCanBlock) {
            event.setUseBlock(TriState.TRUE);
        }
    }

    /**
     * A screwdriver flips the can between whitelist and blacklist mode. A held fluid container
     * pours its fluid into the can, or with secondary use sets the fluid filter. With secondary
     * use, any other held item becomes the item filter.
     */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // With no can entity or an empty hand this falls through, so useWithoutItem opens the
        // menu.
        if (!(level.getBlockEntity(pos) instanceof TrashCanBlockEntity can)
                || stack.isEmpty()) return InteractionResult.TRY_WITH_EMPTY_HAND;
        EquipmentSlot slot = hand == InteractionHand.MAIN_HAND
                ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
        // Screwdrivers are checked first, so they never reach the fluid path or become the item
        // filter.
        if (stack.is(ToolTags.SCREWDRIVERS)) {
            if (!level.isClientSide()) {
                boolean blacklist = can.toggleBlacklist();
                ToolWear.use(stack, player, slot);
                player.sendOverlayMessage(Component.translatable(
                        blacklist ? "message.belvatix.filter_blacklist"
                                  : "message.belvatix.filter_whitelist"));
            }
            return InteractionResult.SUCCESS;
        }
        // An empty fluid container falls through to the item handling below.
        ResourceHandler<FluidResource> fluids = ItemAccess.forPlayerInteraction(player, hand)
                .getCapability(Capabilities.Fluid.ITEM);
        // Null means the held item has no fluid capability. It goes straight to the item filter
        // handling below.
        if (fluids != null) {
            // Only tank 0 is read. A container with no tanks counts as empty.
            FluidResource held = fluids.size() > 0 ? fluids.getResource(0) : FluidResource.EMPTY;
            // Secondary use with an empty container clears the fluid filter rather than falling
            // through.
            if (player.isSecondaryUseActive()) {
                if (!level.isClientSide()) {
                    can.setFilter(held.isEmpty() ? null : held.getFluid());
                    player.sendOverlayMessage(held.isEmpty()
                            ? Component.translatable("message.belvatix.fluid_filter_cleared")
                            : Component.translatable("message.belvatix.fluid_filter_set",
                                    held.getFluid().getFluidType().getDescription()));
                }
                return InteractionResult.SUCCESS;
            }
            if (!held.isEmpty()) {
                // A fluid the filter refuses stays in the container.
                if (!level.isClientSide() && can.takes(held)) {
                    // Extracts as much of the held fluid as tank 0 gives, commits, then voids
                    // exactly the amount reported taken, which may be less than held.
                    try (Transaction tx = Transaction.openRoot()) {
                        int poured = fluids.extract(0, held, Integer.MAX_VALUE, tx);
                        tx.commit();
                        can.pour(poured);
                    }
                    // The sound plays whatever amount was taken.
                    level.playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 1.0F, 1.0F);
                }
                return InteractionResult.SUCCESS;
            }
        }
        // Reached by non-fluid items and by empty fluid containers: secondary use makes the held
        // item the filter.
        if (player.isSecondaryUseActive()) {
            if (!level.isClientSide()) {
                Item filter = can.setFilter(stack.getItem());
                // A null return from setFilter is reported as a cleared filter.
                player.sendOverlayMessage(filter == null
                        ? Component.translatable("message.belvatix.filter_cleared")
                        : Component.translatable("message.belvatix.filter_set", stack.getHoverName()));
            }
            return InteractionResult.SUCCESS;
        }
        // Plain use with any other item falls through, which can open the menu.
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // The menu opens from the server only. The client just returns SUCCESS.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof TrashCanBlockEntity can) {
            player.openMenu(can.menu());
        }
        return InteractionResult.SUCCESS;
    }
}
