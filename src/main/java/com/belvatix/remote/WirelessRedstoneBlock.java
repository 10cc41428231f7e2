/*
 * Block side of wireless redstone: each instance is fixed at construction as transmitter or
 * receiver. Its block entity does the sending and receiving on a server-only tick and mirrors the
 * signal into POWERED. A right click on the server opens the frequency screen only for players who
 * pass both the entity's channel rule and MachineSettings editing. The Tune sent back from that
 * screen is checked again in RemoteNet. A receiver takes its output from the entity's stored
 * signal.
 */
package com.belvatix.remote;

import com.belvatix.machine.MachineSettings;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * A wireless redstone block: as a transmitter it sends its neighbours' signal on a
 * frequency, as a receiver it emits the signal heard on its frequency.
 */
public class WirelessRedstoneBlock extends BaseEntityBlock {
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    /**
     * Chosen per block instance, so transmitter and receiver are separate blocks sharing this
     * class; the entity reads it through its block state.
     */
    public final boolean transmitter;

    public WirelessRedstoneBlock(BlockBehaviour.Properties properties, boolean transmitter) {
        super(properties);
        this.transmitter = transmitter;
        // Starts unpowered; the entity's tick sets POWERED whenever its signal is above zero.
        this.registerDefaultState(this.stateDefinition.any().setValue(POWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWERED);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WirelessRedstoneBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Only a server level gets a ticker, bound to that level; on the client this returns null
        // and nothing ticks.
        return level instanceof ServerLevel server
                ? createTickerHelper(type, RemoteBlocks.WIRELESS_REDSTONE_ENTITY.get(),
                    (lvl, pos, st, be) -> be.serverTick(server))
                : null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hitResult) {
        // Every path returns SUCCESS, so the click counts as handled even when no screen opens.
        if (level.isClientSide() || !(player instanceof ServerPlayer server)) return InteractionResult.SUCCESS;
        if (!(level.getBlockEntity(pos) instanceof WirelessRedstoneBlockEntity radio)) return InteractionResult.SUCCESS;

        // only players who may tune the channel and edit the block get the screen
        boolean allowed = radio.mayTune(server) == null
                && MachineSettings.mayEdit(player, level, pos);
        if (!allowed) {
            RemoteNet.tell(player, Component.translatable("message.belvatix.wireless_redstone_not_yours"));
            return InteractionResult.SUCCESS;
        }
        // Sends the current channel, privacy and variant so the client screen starts from the
        // block's present settings.
        RemoteNet.FREQUENCY_SCREEN.sendTo(server,
                new RemoteNet.FrequencyScreen(pos, radio.channel(), radio.isPrivate(), this.transmitter));
        return InteractionResult.SUCCESS;
    }

    /** only a receiver emits a signal */
    @Override
    protected boolean isSignalSource(BlockState state) {
        return !this.transmitter;
    }

    /**
     * Returns the same strength on every side. The entity calls updateNeighborsAt when a
     * receiver's signal changes, so neighbours re-read it here.
     */
    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // a receiver emits the last signal it heard
        return !this.transmitter && level.getBlockEntity(pos) instanceof WirelessRedstoneBlockEntity radio
                ? radio.signal() : 0;
    }
}
