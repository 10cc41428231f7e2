/*
 * Ties a tiered monster repellator block to its block entity and, on an empty-handed right-click,
 * sends its status to the player from the server.
 */
package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.blockentity.MonsterRepellatorBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.registry.MachineRegistries;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The monster repellator, a single-block machine of a given voltage tier.
 */
public class MonsterRepellatorBlock extends MachineBlock {
    /** The repellator's tier. */
    public final VoltageTier tier;

    public MonsterRepellatorBlock(Properties props, VoltageTier tier) {
        super(props);
        this.tier = tier;
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        // One block entity type serves every tier.
        return MachineRegistries.MONSTER_REPELLATOR.get();
    }

    /** Right-click shows the repellator's status, if it has one. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // status() is called twice, once for the null test and once to send, and a null status
        // sends nothing.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof MonsterRepellatorBlockEntity repellator
                && repellator.status() != null)
            player.sendOverlayMessage(repellator.status());
        // SUCCESS is returned on both sides even when no message was sent.
        return InteractionResult.SUCCESS;
    }
}
