package com.belvatix.remote;

import com.belvatix.blockentity.InfoProvider;
import com.belvatix.cover.WirelessRedstone;
import com.belvatix.lib.net.Validators;
import com.belvatix.wireless.WirelessGrid;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A wireless redstone block's frequency, owner and last signal. A private frequency's
 * key comes from the wireless identity (WirelessGrid.Placer); only its owner or an
 * operator may retune it.
 */
public class WirelessRedstoneBlockEntity extends BlockEntity implements WirelessRedstone.Sender, InfoProvider {
    private int channel;
    /** the frequency's owning identity, empty when public */
    private String owner = "";
    private String ownerName = "";

    /** last signal sent (transmitter) or received (receiver) */
    private int signal;

    public WirelessRedstoneBlockEntity(BlockPos pos, BlockState state) {
        super(RemoteBlocks.WIRELESS_REDSTONE_ENTITY.get(), pos, state);
    }

    /** whether this is the transmitter variant of the block */
    public boolean transmitter() {
        return getBlockState().getBlock() instanceof WirelessRedstoneBlock block && block.transmitter;
    }

    public int channel() {
        return this.channel;
    }

    public boolean isPrivate() {
        return !this.owner.isEmpty();
    }

    public int signal() {
        return this.signal;
    }

    public WirelessRedstone.Frequency frequency() {
        return new WirelessRedstone.Frequency(this.placer.key(this.level, this.owner), this.channel);
    }

    private final WirelessGrid.Placer placer = new WirelessGrid.Placer();

    public WirelessGrid.Placer placer() {
        return this.placer;
    }

    /**
     * the rule for tuning this block: a private channel may only be retuned by its
     * owner or an operator. Returns null when allowed, else the denial message.
     */
    public @Nullable String mayTune(ServerPlayer player) {
        if (!this.owner.isEmpty()
                && !this.frequency().owner().equals(WirelessGrid.ownerOf(player))
                && !Validators.isOperator(player))
            return "the wireless redstone block at " + this.worldPosition.toShortString() + " is private to someone else";
        return null;
    }

    /**
     * retunes and restamps ownership — private takes the frequency under the tuning
     * player (named by their team, or their name when teamless); public clears the owner
     */
    public void tune(ServerPlayer player, int channel, boolean makePrivate) {
        this.channel = Math.clamp(channel, 0, 9999);
        if (!makePrivate) {
            this.owner = "";
            this.ownerName = "";
            this.placer.clear();
        } else if (this.owner.isEmpty() || !Validators.isOperator(player)
                || this.frequency().owner().equals(WirelessGrid.ownerOf(player))) {
            this.owner = WirelessGrid.ownerOf(player);
            this.ownerName = player.getTeam() != null ? player.getTeam().getName() : player.getGameProfile().name();
            this.placer.set(player);
        }
        setChanged();
    }

    /** points the block at a frequency directly */
    public void setFrequency(String owner, int channel) {
        this.owner = owner;
        this.channel = Math.clamp(channel, 0, 9999);
        setChanged();
    }

    void serverTick(ServerLevel level) {
        int now;
        if (transmitter()) {
            now = level.getBestNeighborSignal(this.worldPosition);
            WirelessRedstone.send(level, frequency(), this.worldPosition, null, now);
        } else {
            now = WirelessRedstone.receive(level, frequency());
        }
        if (now != this.signal) {
            this.signal = now;
            setChanged();
            if (!transmitter()) level.updateNeighborsAt(this.worldPosition, getBlockState().getBlock());
        }
        boolean powered = this.signal > 0;
        if (getBlockState().getValue(WirelessRedstoneBlock.POWERED) != powered)
            level.setBlock(this.worldPosition, getBlockState().setValue(WirelessRedstoneBlock.POWERED, powered), Block.UPDATE_ALL);
    }

    // sends only while not removed, as a transmitter, and on its own frequency
    @Override
    public boolean sendsOn(WirelessRedstone.Frequency frequency) {
        return !this.isRemoved() && transmitter() && frequency.equals(frequency());
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(isPrivate()
                ? Component.translatable("gui.belvatix.wireless_redstone.private_channel", this.channel, this.ownerName)
                : Component.translatable("gui.belvatix.wireless_redstone.public_channel", this.channel));
        lines.add(Component.translatable(transmitter()
                        ? "gui.belvatix.wireless_redstone.sending"
                        : "gui.belvatix.wireless_redstone.receiving", this.signal));
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        this.channel = Math.clamp(input.getIntOr("channel", 0), 0, 9999);
        this.owner = input.getStringOr("owner", "");
        this.ownerName = input.getStringOr("owner_name", "");
        this.placer.load(input);
        this.signal = input.getIntOr("signal", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("channel", this.channel);
        output.putString("owner", this.owner);
        output.putString("owner_name", this.ownerName);
        this.placer.save(output);
        output.putInt("signal", this.signal);
    }
}
