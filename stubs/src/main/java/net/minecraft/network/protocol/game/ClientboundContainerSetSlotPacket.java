// Stand-in for the host: ClientboundContainerSetSlotPacket, written from the mod's calls.
package net.minecraft.network.protocol.game;

public class ClientboundContainerSetSlotPacket {
}
