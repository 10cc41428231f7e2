// Stand-in for the host: a game packet for the listener on the other side.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
