// Stand-in for the host: ServerboundSeenAdvancementsPacket, written from the mod's calls.
package net.minecraft.network.protocol.game;

public class ServerboundSeenAdvancementsPacket {
}
