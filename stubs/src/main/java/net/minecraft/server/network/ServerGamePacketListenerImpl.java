// Stand-in for the host: a server player's connection; the mod's payloads travel through PacketDistributor, and
// the host's own packets have no client to reach here, so they are dropped.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class ServerGamePacketListenerImpl {
    public record Connection(boolean isMemoryConnection) {
    }

    private final Connection connection;
    public int aboveGroundTickCount;

    public ServerGamePacketListenerImpl(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    public void send(Packet<?> packet) {
    }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return true;
    }
}
