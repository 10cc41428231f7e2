// Stand-in for the host: ByteBufCodecs, written from the mod's calls.
package net.minecraft.network.codec;

public class ByteBufCodecs {
}
