// Stand-in for the host: sends a payload from the client to the server (the in-process link is set by the host's network part).
package net.neoforged.neoforge.client.network;

import java.util.function.Consumer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPacketDistributor {
    public static volatile Consumer<CustomPacketPayload> toServer = payload -> {
    };

    public static void sendToServer(CustomPacketPayload payload) {
        toServer.accept(payload);
    }

    private ClientPacketDistributor() {
    }
}
