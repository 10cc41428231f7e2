/*
 * Declares a solar machine with a voltage tier and a peak output per tick, backed by the solar
 * panel block entity type. Using it with an empty hand on the server shows the block entity's
 * current output next to the peak.
 */
package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.blockentity.SolarPanelBlockEntity;
import com.belvatix.energy.VoltageTier;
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

/** A solar panel with a voltage tier and a peak output. */
public class SolarPanelBlock extends MachineBlock {

    public final VoltageTier tier;
    /**
     * In this class peakEuPerTick is only shown in the status message; the current figure comes
     * from the block entity.
     */
    public final int peakEuPerTick;

    public SolarPanelBlock(BlockBehaviour.Properties props, VoltageTier tier, int peakEuPerTick) {
        super(props);
        this.tier = tier;
        this.peakEuPerTick = peakEuPerTick;
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return ModBlockEntities.SOLAR_PANEL.get();
    }

    /** Reports current output and peak output to the player. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Only runs on the server, since output needs a ServerLevel; the client still returns
        // SUCCESS below, so the click is consumed on both sides.
        if (level instanceof ServerLevel server
                && level.getBlockEntity(pos) instanceof SolarPanelBlockEntity panel) {
            player.sendOverlayMessage(Component.translatable(
                    "message.belvatix.solar_status",
                    panel.output(server), peakEuPerTick));
        }
        return InteractionResult.SUCCESS;
    }
}
