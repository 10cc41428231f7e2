/*
 * Handles the block side of the crafting station: each placement gets a
 * CraftingStationBlockEntity, and an empty-hand click on the server opens that entity as the
 * player's menu.
 */
package com.belvatix.qol;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The crafting station: a crafting table that keeps its grid, tools and recipe memory. */
public class CraftingStationBlock extends BaseEntityBlock {
    public CraftingStationBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CraftingStationBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // The menu is opened only on the server, and the client just returns SUCCESS. If the block
        // entity is missing or of another type, no menu opens.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof CraftingStationBlockEntity station) {
            player.openMenu(station);
        }
        return InteractionResult.SUCCESS;
    }
}
