// Stand-in for the host: StreamCodec, written from the mod's calls.
package net.minecraft.network.codec;

public class StreamCodec<T, U> {
}
