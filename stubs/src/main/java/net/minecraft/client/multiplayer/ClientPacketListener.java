// Stand-in for the host: the client's side of the connection, with its advancements and search trees.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;

public class ClientPacketListener {
    private final ClientAdvancements advancements = new ClientAdvancements();
    private final SessionSearchTrees searchTrees = new SessionSearchTrees();
    public final List<Packet<?>> sent = new ArrayList<>();

    public ClientAdvancements getAdvancements() {
        return advancements;
    }

    public SessionSearchTrees searchTrees() {
        return searchTrees;
    }

    public void send(Packet<?> packet) {
        sent.add(packet);
    }
}
