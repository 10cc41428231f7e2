// Stand-in for the host: the players on the server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.jspecify.annotations.Nullable;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final java.util.Set<UUID> ops = new java.util.HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public @Nullable ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) {
            if (p.getUUID().equals(id)) return p;
        }
        return null;
    }

    public boolean isOp(ServerPlayer player) {
        return ops.contains(player.getUUID());
    }

    public void op(ServerPlayer player) {
        ops.add(player.getUUID());
    }

    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        // The player's connection: the client part runs in this process, as the integrated server's own player does.
        if (player.connection == null)
            player.connection = new net.minecraft.server.network.ServerGamePacketListenerImpl(
                    new net.minecraft.server.network.ServerGamePacketListenerImpl.Connection(true));
        player.level().addFreshEntity(player);
        server.services().nameToIdCache().add(player.nameAndId());
    }

    /**
     * The overlay flag is ignored, and the console gets a line only when no player is online. The
     * game logs every broadcast and sends it as an overlay when asked.
     */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer p : players) p.sendSystemMessage(message);
        if (players.isEmpty()) System.out.println("[server] " + message.getString());
    }
}
