/*
 * A machine block whose block entity type comes from ModBlockEntities. An empty-hand use does its
 * work on the server only: it reads the pollution value at the block's position and the scrubber
 * block entity's energy, then shows both to the player as one translated overlay message.
 */
package com.belvatix.block;

import com.belvatix.blockentity.AirScrubberBlockEntity;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.pollution.Pollution;
import com.belvatix.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Air Scrubber machine. Using it with an empty hand shows the local pollution
 * level and the scrubber's stored energy.
 */
public class AirScrubberBlock extends MachineBlock {

    public AirScrubberBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        // This hands the MachineBlock superclass its block entity type, looked up from the
        // registry holder on each call.
        return ModBlockEntities.AIR_SCRUBBER.get();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // A message is sent only on the server and only when the block entity at pos is a
        // scrubber. On the client, or with another block entity or none, nothing is sent.
        if (level instanceof ServerLevel sl && level.getBlockEntity(pos) instanceof AirScrubberBlockEntity scrubber) {
            int pollution = Pollution.at(sl, pos);
            player.sendOverlayMessage(Component.translatable("message.belvatix.air_scrubber_status",
                    pollution, scrubber.energy()));
        }
        // SUCCESS is returned on every call, from both sides, whether or not a message went out,
        // so an empty-hand use is always handled here.
        return InteractionResult.SUCCESS;
    }
}
