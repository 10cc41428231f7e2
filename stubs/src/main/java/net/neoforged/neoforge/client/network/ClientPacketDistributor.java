// Stand-in for the host: sends a payload from the client to the server (in-process: to the server player's handler).
package net.neoforged.neoforge.client.network;

import java.util.function.Consumer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class ClientPacketDistributor {
    // The in-process link: the payload goes through its stream codec to the handler, as sent by the one server player.
    public static volatile Consumer<CustomPacketPayload> toServer = payload -> {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null && !server.getPlayerList().getPlayers().isEmpty())
            NetworkRegistry.deliver(payload, server.getPlayerList().getPlayers().getFirst(), false);
    };

    public static void sendToServer(CustomPacketPayload payload) {
        toServer.accept(payload);
    }

    private ClientPacketDistributor() {
    }
}
