// Stand-in for the host: Packet, written from the mod's calls.
package net.minecraft.network.protocol;

public class Packet<T> {
}
