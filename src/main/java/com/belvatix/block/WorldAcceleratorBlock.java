/*
 * Defines a tiered machine block bound to the world accelerator block entity type; on the server a
 * sneaking use first toggles the accelerator's mode, and every use then shows its status, if it
 * has one, as an overlay message rather than in chat.
 */
package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.blockentity.WorldAcceleratorBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.registry.MachineRegistries;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * World Accelerator. Using it shows its status; sneak-using toggles its mode
 * first.
 */
public class WorldAcceleratorBlock extends MachineBlock {
    /**
     * Fixed at construction and public so other code can read this block's tier.
     */
    public final VoltageTier tier;

    public WorldAcceleratorBlock(BlockBehaviour.Properties properties, VoltageTier tier) {
        super(properties);
        this.tier = tier;
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return MachineRegistries.WORLD_ACCELERATOR.get();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        // The work runs only on the server, and only when the block entity is a world accelerator;
        // SUCCESS is returned on both sides either way.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof WorldAcceleratorBlockEntity accelerator) {
            if (player.isSecondaryUseActive()) {
                // The toggle comes before the status read so that the message shown reflects the
                // new mode.
                accelerator.toggleMode();
            }
            Component status = accelerator.status();
            // A null status sends no message at all.
            if (status != null) player.sendOverlayMessage(status);
        }
        return InteractionResult.SUCCESS;
    }
}
