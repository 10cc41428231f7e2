/*
 * Lets a player top up a tiered miner's first slot with mining pipes by right-clicking with them,
 * and shows the miner's progress on an empty-handed click. Both handlers change or read the block
 * entity only on the server and return SUCCESS on both sides.
 */
package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.blockentity.MinerBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.registry.PowerRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A tiered miner that keeps its mining pipes in its first slot.
 */
public class MinerBlock extends MachineBlock {
    public final VoltageTier tier;

    public MinerBlock(Properties props, VoltageTier tier) {
        super(props);
        this.tier = tier;
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        // The block entity type does not depend on the tier, which the status text uses for the
        // radius.
        return PowerRegistry.MINER.get();
    }

    /** Right-clicking with mining pipes feeds them into the pipe slot. */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        if (stack.is(PowerRegistry.MINING_PIPE.get())
                && level.getBlockEntity(pos) instanceof MinerBlockEntity miner) {
            if (!level.isClientSide()) {
                ItemStack storedPipes = miner.getItem(0);
                // An empty slot takes the whole held stack; otherwise only what fits, e.g. 40
                // stored of 64 with 50 held moves min(50, 24) = 24. A full slot moves 0, yet the
                // click still succeeds.
                int moved = storedPipes.isEmpty() ? stack.getCount()
                        : Math.min(stack.getCount(), storedPipes.getMaxStackSize() - storedPipes.getCount());
                if (storedPipes.isEmpty()) miner.setItem(0, stack.copyWithCount(moved));
                else storedPipes.grow(moved);
                stack.consume(moved, player);
                // The stored stack may have been grown in place rather than set, so the block
                // entity is marked changed here.
                miner.setChanged();
            }
            return InteractionResult.SUCCESS;
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof MinerBlockEntity miner) {
            // Both message keys get the same arguments: depth, the tier's radius, the pipe count
            // in slot 0 and the stored energy.
            player.sendOverlayMessage(Component.translatable(miner.finished() ? "message.belvatix.miner_finished"
                            : "message.belvatix.miner_status",
                    miner.depth(), MinerBlockEntity.radius(tier), miner.getItem(0).getCount(), miner.energy()));
        }
        return InteractionResult.SUCCESS;
    }
}
