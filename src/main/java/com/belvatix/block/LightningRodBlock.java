/*
 * Ties a tiered lightning rod block to its block entity and, on right-click, makes the server-side
 * rod survey its surroundings and show the player its status.
 */
package com.belvatix.block;

import com.belvatix.blockentity.LightningRodBlockEntity;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.registry.MachineRegistries;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A lightning rod machine of a given voltage tier. */
public class LightningRodBlock extends MachineBlock {
    public final VoltageTier tier;

    public LightningRodBlock(Properties props, VoltageTier tier) {
        super(props);
        this.tier = tier;
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        // Every tier uses the same block entity type; the tier is kept on the block.
        return MachineRegistries.LIGHTNING_ROD.get();
    }

    /** Right-click surveys the rod's surroundings and shows its status. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Only a server level surveys, so on the client this click does nothing but return
        // SUCCESS.
        if (level instanceof ServerLevel server && level.getBlockEntity(pos) instanceof LightningRodBlockEntity rod) {
            rod.survey(server);
            // A null status is not a Component, so nothing is sent then.
            if (rod.status() instanceof Component status) player.sendOverlayMessage(status);
        }
        return InteractionResult.SUCCESS;
    }
}
