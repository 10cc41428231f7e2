// Stand-in for the host: ClientPacketDistributor, written from the mod's calls.
package net.neoforged.neoforge.client.network;

public class ClientPacketDistributor {
}
