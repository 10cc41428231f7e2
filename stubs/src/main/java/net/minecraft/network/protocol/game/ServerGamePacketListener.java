// Stand-in for the host: the server's side of the game connection.
package net.minecraft.network.protocol.game;

public interface ServerGamePacketListener {
}
