// Stand-in for the host: PacketDistributor, written from the mod's calls.
package net.neoforged.neoforge.network;

public class PacketDistributor {
}
