package com.belvatix.lib.settings;

import com.belvatix.lib.net.Channel;
import com.belvatix.lib.net.Message;
import com.belvatix.lib.net.Validators;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Mirrors the server-scope settings files to the players: every file's values when a player joins,
 * again whenever one changes, and edits from an operator's settings screen back to the server.
 */
public final class SettingsNetwork {
    /** A file's values, by path, encoded as TOML text. */
    record Values(String file, Map<String, String> values) {
        static final StreamCodec<RegistryFriendlyByteBuf, Values> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Values::file,
                ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8, ByteBufCodecs.STRING_UTF8), Values::values,
                Values::new);
    }

    /** An edit asked for from a client: a new value as TOML text, or a reset. */
    record Edit(String file, String path, boolean reset, String value) {
        static final StreamCodec<RegistryFriendlyByteBuf, Edit> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Edit::file,
                ByteBufCodecs.STRING_UTF8, Edit::path,
                ByteBufCodecs.BOOL, Edit::reset,
                ByteBufCodecs.STRING_UTF8, Edit::value,
                Edit::new);
    }

    private static final Logger LOGGER = LogUtils.getLogger();
    public static Channel CHANNEL;
    private static Message<Values> VALUES;
    private static Message<Edit> EDIT;
    /** The players that were sent the settings, and so are sent every change until they leave. */
    private static final Map<UUID, ServerPlayer> SYNCED = new ConcurrentHashMap<>();

    private SettingsNetwork() {
    }

    /** Sets up the channel and its messages; the caller registers the channel. */
    public static void init() {
        if (CHANNEL != null) return;
        CHANNEL = Channel.create("belvatix", "1");
        VALUES = CHANNEL.toClient("settings_values", Values.STREAM_CODEC).onClient(values -> {
            SettingsFile file = Settings.file(values.file());
            if (file != null) file.receive(values.values());
        });
        EDIT = CHANNEL.toServer("settings_edit", Edit.STREAM_CODEC, SettingsNetwork::edit)
                .validate(Validators.operator());
        Settings.onAnyChange((file, changed) -> {
            if (file.scope() != Scope.SERVER) return;
            for (ServerPlayer player : SYNCED.values()) send(player, file);
        });
    }

    /** Sends every server-scope file to a player who joined. */
    public static void sendAll(ServerPlayer player) {
        SYNCED.put(player.getUUID(), player);
        for (SettingsFile file : Settings.files(Scope.SERVER)) send(player, file);
    }

    private static void send(ServerPlayer player, SettingsFile file) {
        // The integrated server's own client reads the same files.
        if (!Message.isLocal(player)) VALUES.sendTo(player, new Values(file.id(), file.snapshot()));
    }

    /** Asks the server to set a server-scope setting. */
    public static void requestEdit(Setting<?> setting, Object value) {
        EDIT.sendToServer(new Edit(setting.file().id(), setting.path(), false, text(setting, value)));
    }

    /** Asks the server to put a server-scope setting back to its default. */
    public static void requestReset(Setting<?> setting) {
        EDIT.sendToServer(new Edit(setting.file().id(), setting.path(), true, ""));
    }

    @SuppressWarnings("unchecked")
    private static <T> String text(Setting<T> setting, Object value) {
        return setting.type().toText((T) value);
    }

    private static void edit(ServerPlayer player, Edit edit) {
        Setting<?> setting = find(edit.file(), edit.path());
        if (setting == null) return;
        try {
            if (edit.reset()) setting.reset();
            else apply(setting, edit.value());
        } catch (SettingException | RuntimeException e) {
            LOGGER.warn("{} could not change {}: {}", player.getName().getString(), edit.path(), e.getMessage());
        }
    }

    private static <T> void apply(Setting<T> setting, String text) throws SettingException {
        setting.set(setting.type().fromText(text));
    }

    private static @Nullable Setting<?> find(String fileId, String path) {
        SettingsFile file = Settings.file(fileId);
        if (file == null || file.scope() != Scope.SERVER) return null;
        for (Setting<?> s : file.settings()) if (s.path().equals(path)) return s;
        return null;
    }

    /** Drops what is kept for a player who left. */
    public static void forget(UUID player) {
        SYNCED.remove(player);
    }
}
