// Stand-in for the host: ClientGamePacketListener, written from the mod's calls.
package net.minecraft.network.protocol.game;

public class ClientGamePacketListener {
}
