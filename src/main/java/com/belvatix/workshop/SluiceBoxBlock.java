package com.belvatix.workshop;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The sluice box: beds go in by hand, an empty hand takes the finds. */
public class SluiceBoxBlock extends WorkshopMachineBlock {
    public SluiceBoxBlock(BlockBehaviour.Properties properties) {
        super(properties, WorkshopBlocks.SLUICE_BOX_ENTITY, SluiceBoxBlockEntity.INPUT);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // With no finds to take, the status line shows instead.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof SluiceBoxBlockEntity sluice
                && sluice.takeFinds(player)) {
            return InteractionResult.SUCCESS;
        }
        return super.useWithoutItem(state, level, pos, player, hit);
    }
}
