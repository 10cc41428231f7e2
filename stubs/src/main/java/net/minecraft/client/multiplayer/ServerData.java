// Stand-in for the host: ServerData, written from the mod's calls.
package net.minecraft.client.multiplayer;

public class ServerData {
}
