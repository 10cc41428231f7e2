// Stand-in for the host: ClientPacketListener, written from the mod's calls.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
