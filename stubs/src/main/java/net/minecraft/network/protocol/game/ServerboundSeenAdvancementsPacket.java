// Stand-in for the host: the client tells the server which advancement tab it looks at, or that it closed the screen.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.Identifier;

public record ServerboundSeenAdvancementsPacket(Identifier tab) implements Packet<ServerGamePacketListener> {
    public static ServerboundSeenAdvancementsPacket closedScreen() { return new ServerboundSeenAdvancementsPacket(null); }
}
