/*
 * Declares the remote feature's packet payloads with their stream codecs and pairs each with a
 * message name on one channel. Each server-bound message gets a handler and a chain of validators,
 * and each validator returns null to pass or a reason string to refuse. Terminal refresh and
 * unlink both end by sending a rebuilt TerminalPanel to the player. FieldTerminalItem builds that
 * panel from the stack in the hand the request names. A Tune reaches tune only after reach, rate,
 * channel range, sight and permission checks.
 */
package com.belvatix.remote;

import com.belvatix.drone.RemoteAccess;
import com.belvatix.lib.net.Channel;
import com.belvatix.lib.net.Message;
import com.belvatix.lib.net.Validators;
import com.belvatix.machine.MachineSettings;
import com.belvatix.monitor.MonitorPanel;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Network messages of the remote feature: the field terminal's panel pushes, its
 * open/refresh/unlink traffic, the monitor panels, and the wireless redstone block's
 * frequency screen/tune messages. Server-bound messages are checked by validators
 * before they are handled.
 */
public final class RemoteNet {
    private RemoteNet() {}

    /** most entries one terminal panel carries */
    public static final int MAX_ENTRIES = 16;
    /** how far a player may be from a wireless redstone block they tune */
    public static final double REACH = 8;

    /**
     * One row of the terminal panel: a linked position, its display name, a status sent as a plain
     * int, and at most four info lines, the cap the list codec sets.
     */
    public record Entry(GlobalPos pos, Component name, int state, List<Component> lines) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Entry> CODEC =
                StreamCodec.composite(
                        GlobalPos.STREAM_CODEC, Entry::pos,
                        ComponentSerialization.STREAM_CODEC, Entry::name,
                        ByteBufCodecs.VAR_INT, Entry::state,
                        ComponentSerialization.STREAM_CODEC.apply(ByteBufCodecs.list(4)), Entry::lines,
                        Entry::new);

        public MachineStatus.State stateEnum() {
            MachineStatus.State[] all = MachineStatus.State.values();
            // Clamps the wire value into the range of State ordinals so an out-of-range int cannot
            // throw: a negative state yields the first constant and anything past the end yields
            // the last.
            return all[Math.clamp(this.state, 0, all.length - 1)];
        }
    }

    /** the field terminal's list of linked entries */
    public record TerminalPanel(List<Entry> entries) {
        /**
         * The list codec caps a panel at MAX_ENTRIES entries.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, TerminalPanel> CODEC =
                StreamCodec.composite(
                        Entry.CODEC.apply(ByteBufCodecs.list(MAX_ENTRIES)), TerminalPanel::entries,
                        TerminalPanel::new);
    }

    /** opens the terminal screen with its panel */
    public record TerminalOpen(boolean mainHand, TerminalPanel panel) {
        /**
         * mainHand tells the client which hand holds the terminal, so later refresh and unlink
         * requests can name that same hand.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, TerminalOpen> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.BOOL, TerminalOpen::mainHand,
                        TerminalPanel.CODEC, TerminalOpen::panel,
                        TerminalOpen::new);
    }

    /**
     * Carries only the hand, because the server rebuilds the panel itself from the held stack.
     */
    public record TerminalRefresh(boolean mainHand) {
        public static final StreamCodec<RegistryFriendlyByteBuf, TerminalRefresh> CODEC =
                StreamCodec.composite(ByteBufCodecs.BOOL, TerminalRefresh::mainHand, TerminalRefresh::new);
    }

    /**
     * target is checked against the held terminal's links before unlink runs.
     */
    public record TerminalUnlink(boolean mainHand, GlobalPos target) {
        public static final StreamCodec<RegistryFriendlyByteBuf, TerminalUnlink> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.BOOL, TerminalUnlink::mainHand,
                        GlobalPos.STREAM_CODEC, TerminalUnlink::target,
                        TerminalUnlink::new);
    }

    /** opens the wireless block's frequency screen */
    public record FrequencyScreen(BlockPos pos, int channel, boolean isPrivate, boolean transmitter) {
        public static final StreamCodec<RegistryFriendlyByteBuf, FrequencyScreen> CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC, FrequencyScreen::pos,
                        ByteBufCodecs.VAR_INT, FrequencyScreen::channel,
                        ByteBufCodecs.BOOL, FrequencyScreen::isPrivate,
                        ByteBufCodecs.BOOL, FrequencyScreen::transmitter,
                        FrequencyScreen::new);
    }

    /** a request to retune a wireless redstone block */
    public record Tune(BlockPos pos, int channel, boolean makePrivate) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Tune> CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC, Tune::pos,
                        ByteBufCodecs.VAR_INT, Tune::channel,
                        ByteBufCodecs.BOOL, Tune::makePrivate,
                        Tune::new);
    }

    /**
     * Every message in this class is declared on this one channel.
     */
    static final Channel CHANNEL = Channel.create("belvatix", "1");

    public static final Message<TerminalPanel> TERMINAL_PANEL =
            CHANNEL.toClient("terminal_panel", TerminalPanel.CODEC);

    public static final Message<TerminalOpen> TERMINAL_OPEN =
            CHANNEL.toClient("terminal_open", TerminalOpen.CODEC);

    /** a monitor block's configured panels */
    public record MonitorPanels(BlockPos pos, List<MonitorPanel> panels) {
        public static final StreamCodec<RegistryFriendlyByteBuf, MonitorPanels> CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC, MonitorPanels::pos,
                        MonitorPanel.LIST_STREAM_CODEC, MonitorPanels::panels,
                        MonitorPanels::new);
    }

    public static final Message<MonitorPanels> MONITOR_PANELS =
            CHANNEL.toClient("monitor_panels", MonitorPanels.CODEC);

    /**
     * The handler rebuilds the panel from the stack in the named hand and sends it back. The
     * validators rate-limit the request and require that hand to hold a Field Terminal.
     */
    public static final Message<TerminalRefresh> TERMINAL_REFRESH =
            CHANNEL.toServer("terminal_refresh", TerminalRefresh.CODEC,
                            (player, refresh) -> TERMINAL_PANEL.sendTo(player,
                                    FieldTerminalItem.panel(player, FieldTerminalItem.held(player, refresh.mainHand()))))
                    .validate(Validators.rateLimit(4))
                    .validate((player, refresh) -> holdsTerminal(player, refresh.mainHand()));

    /**
     * The last validator looks the target up in the held terminal's links and refuses when it is
     * absent, so unlink only runs for a position the terminal was linked to.
     */
    public static final Message<TerminalUnlink> TERMINAL_UNLINK =
            CHANNEL.toServer("terminal_unlink", TerminalUnlink.CODEC, RemoteNet::unlink)
                    .validate(Validators.rateLimit(10))
                    .validate((player, unlink) -> holdsTerminal(player, unlink.mainHand()))
                    .validate((player, unlink) -> FieldTerminalItem.links(FieldTerminalItem.held(player, unlink.mainHand()))
                            .contains(unlink.target())
                            ? null : "the terminal is not linked to " + unlink.target());

    public static final Message<FrequencyScreen> FREQUENCY_SCREEN =
            CHANNEL.toClient("wireless_redstone_screen", FrequencyScreen.CODEC);

    /**
     * The block must be within REACH and in sight, and requests are rate-limited. The channel must
     * lie in 0 to 9999, the same range the block entity clamps to, and mayTune applies the
     * permission rules.
     */
    public static final Message<Tune> TUNE =
            CHANNEL.toServer("wireless_redstone_tune", Tune.CODEC, RemoteNet::tune)
                    .validate(Validators.withinReach(Tune::pos, REACH))
                    .validate(Validators.rateLimit(5))
                    .validate((player, tune) -> tune.channel() >= 0 && tune.channel() <= 9999
                            ? null : "no such channel " + tune.channel())
                    .validate(Validators.inSight(Tune::pos))
                    .validate(RemoteNet::mayTune);

    /**
     * The check is on the item class of the stack in the named hand.
     */
    private static @Nullable String holdsTerminal(ServerPlayer player, boolean mainHand) {
        return FieldTerminalItem.held(player, mainHand).getItem() instanceof FieldTerminalItem ? null
                : "not holding a Field Terminal";
    }

    /**
     * Three gates come in order: a wireless redstone block entity at the position, MachineSettings
     * edit rights, then RemoteAccess on a server level. Only past all three does the block's own
     * rule decide, and its null result lets the tune through. A failed RemoteAccess check, or a
     * level that is not a ServerLevel, gives the reason protected.
     */
    private static @Nullable String mayTune(ServerPlayer player, Tune tune) {
        if (!(player.level().getBlockEntity(tune.pos()) instanceof WirelessRedstoneBlockEntity radio))
            return "no wireless redstone block at " + tune.pos().toShortString();
        // the player must be allowed to edit the block like any machine
        if (!MachineSettings.mayEdit(player, player.level(), tune.pos()))
            return "may not change the block at " + tune.pos().toShortString();
        // then remote access, then the block's own channel ownership rule
        return player.level() instanceof ServerLevel level && RemoteAccess.mayUse(player, level, tune.pos())
                ? radio.mayTune(player) : "protected";
    }

    /**
     * The stack is toggled with a bare link built from the target position alone, which the
     * validator already required among the terminal's links. A fresh panel is then sent so the
     * screen shows the change.
     */
    private static void unlink(ServerPlayer player, TerminalUnlink unlink) {
        ItemStack stack = FieldTerminalItem.held(player, unlink.mainHand());
        FieldTerminalItem.toggle(stack, RemoteLink.of(unlink.target()));
        TERMINAL_PANEL.sendTo(player, FieldTerminalItem.panel(player, stack));
    }

    /**
     * Looks the block entity up again and returns quietly if it is gone. The message reports the
     * privacy and channel as they stand after tune, not the values requested.
     */
    private static void tune(ServerPlayer player, Tune tune) {
        if (!(player.level().getBlockEntity(tune.pos()) instanceof WirelessRedstoneBlockEntity radio)) return;
        radio.tune(player, tune.channel(), tune.makePrivate());
        tell(player, Component.translatable(
                radio.isPrivate() ? "message.belvatix.wireless_private" : "message.belvatix.wireless_public",
                radio.channel()));
    }

    /** shows a message over the hotbar; skipped for server players without a connection */
    public static void tell(Player player, Component message) {
        if (!(player instanceof ServerPlayer server) || server.connection != null)
            player.sendOverlayMessage(message);
    }
}
