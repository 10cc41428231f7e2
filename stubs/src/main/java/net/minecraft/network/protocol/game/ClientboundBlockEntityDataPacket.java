// Stand-in for the host: ClientboundBlockEntityDataPacket, written from the mod's calls.
package net.minecraft.network.protocol.game;

public class ClientboundBlockEntityDataPacket {
}
