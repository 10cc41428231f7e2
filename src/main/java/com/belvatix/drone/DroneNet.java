package com.belvatix.drone;

import com.belvatix.lib.net.Channel;
import com.belvatix.lib.net.Message;
import com.belvatix.lib.net.Validators;
import com.belvatix.monitor.MonitorPanel;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

/**
 * Network messages for reading and steering the machines a Drone Hangar holds links to: the panel
 * sent to the client, and the refresh and press requests sent back.
 */
public final class DroneNet {
    private DroneNet() {}

    /** How far from the hangar a player may stand and still switch what it watches. */
    public static final double REACH = 8.0;

    /** What can be done to a linked machine. */
    public enum Action {
        /** Switch it off or on. */
        TOGGLE,
        /** Take it out of the net. */
        UNLINK
    }

    /** One line of the net: the machine's snapshot, whether it is paused, and what is wrong with it. */
    public record Entry(BlockPos pos, MonitorPanel panel, boolean paused, List<Component> problems) {
        /**
         * Field order here is the wire order, and both sides must agree on it.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Entry> CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, Entry::pos,
                MonitorPanel.STREAM_CODEC, Entry::panel,
                ByteBufCodecs.BOOL, Entry::paused,
                ComponentSerialization.STREAM_CODEC.apply(ByteBufCodecs.list()), Entry::problems,
                Entry::new);
    }

    /** A whole panel: the hangar's own summary, then its links. */
    public record Panel(BlockPos centre, List<Component> header, List<Entry> entries) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Panel> CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, Panel::centre,
                ComponentSerialization.STREAM_CODEC.apply(ByteBufCodecs.list()), Panel::header,
                Entry.CODEC.apply(ByteBufCodecs.list()), Panel::entries,
                Panel::new);
    }

    /** Re-read the hangar. */
    public record Refresh(BlockPos centre) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Refresh> CODEC =
                StreamCodec.composite(BlockPos.STREAM_CODEC, Refresh::centre, Refresh::new);
    }

    /** One thing done to one link. {@code action} is an {@link Action} ordinal, validated on receipt. */
    public record Press(BlockPos centre, BlockPos target, int action) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Press> CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC, Press::centre,
                        BlockPos.STREAM_CODEC, Press::target,
                        ByteBufCodecs.VAR_INT, Press::action,
                        Press::new);
    }

    static final Channel CHANNEL = Channel.create("belvatix", "1");

    public static final Message<Panel> PANEL = CHANNEL.toClient("drone_panel", Panel.CODEC);

    /**
     * The validators run before the handler; a non-null reason from any of them refuses the
     * message.
     */
    public static final Message<Refresh> REFRESH = CHANNEL
            .toServer("drone_refresh", Refresh.CODEC, (player, m) -> send(player, m.centre()))
            .validate(Validators.withinReach(Refresh::centre, REACH))
            .validate(Validators.rateLimit(4))
            .validate((p, m) -> commandable(p, m.centre()));

    /**
     * The action bound is checked here, before press indexes Action.values() with it.
     */
    public static final Message<Press> PRESS = CHANNEL
            .toServer("drone_press", Press.CODEC, DroneNet::press)
            .validate(Validators.withinReach(Press::centre, REACH))
            .validate(Validators.rateLimit(10))
            .validate((p, m) -> m.action() >= 0 && m.action() < Action.values().length
                    ? null : "no such action " + m.action())
            .validate((p, m) -> commandable(p, m.centre()));

    /**
     * May {@code player} command the hangar at {@code centre}? Only an owned hangar can be
     * commanded, and only by those {@link DroneCentreBlockEntity#mayCommand} allows. Returns the
     * reason for refusal, or {@code null}.
     */
    private static @Nullable String commandable(ServerPlayer player, BlockPos centre) {
        if (!(player.level().getBlockEntity(centre) instanceof DroneCentreBlockEntity drone)) {
            return "no Drone Hangar at " + centre.toShortString();
        }
        // owned() is checked first, so a network request can never be the first command that
        // claims a hangar.
        if (!drone.owned() || !drone.mayCommand(player)) {
            return "not allowed to command the Drone Hangar at " + centre.toShortString();
        }
        return null;
    }

    private static void press(ServerPlayer player, Press message) {
        // The hangar may be gone by the time this handler runs; then nothing is done or sent.
        if (!(player.level().getBlockEntity(message.centre()) instanceof DroneCentreBlockEntity drone)) return;
        // The ordinal is the wire encoding, so reordering or inserting Action constants changes
        // what a press means.
        Action action = Action.values()[message.action()];
        Component result = switch (action) {
            case TOGGLE -> drone.toggle(player, message.target());
            case UNLINK -> drone.unlink(player, message.target());
        };
        RemoteAccess.tell(player, result);
        // Send the panel again so it shows the result.
        send(player, message.centre());
    }

    /** Sends {@code centre}'s panel, if it is a hangar. */
    public static void send(ServerPlayer player, BlockPos centre) {
        // Sends nothing if no hangar stands at centre.
        if (player.level().getBlockEntity(centre) instanceof DroneCentreBlockEntity drone)
            PANEL.sendTo(player, drone.panel());
    }
}
