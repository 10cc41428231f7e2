/*
 * Block for one crate tier: it creates a CrateBlockEntity and opens that entity's menu on use. The
 * tier lives on the block, and the entity reads it back through its block state to size its slots
 * and pick its menu rows.
 */
package com.belvatix.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A crate of one tier: a chest that keeps its contents when broken. */
public class CrateBlock extends BaseEntityBlock {
    /**
     * One block per tier; the block entity reads this field through its block state.
     */
    public final CrateTier tier;

    public CrateBlock(BlockBehaviour.Properties properties, CrateTier tier) {
        super(properties);
        this.tier = tier;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CrateBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // Opens only on the server and only when the entity is a MenuProvider.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof MenuProvider crate) {
            player.openMenu(crate);
        }
        // SUCCESS on both sides whether or not a menu opened.
        return InteractionResult.SUCCESS;
    }
}
