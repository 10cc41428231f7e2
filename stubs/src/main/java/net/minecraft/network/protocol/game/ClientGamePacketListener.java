// Stand-in for the host: the client's side of the game connection.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
