// Stand-in for the host: RegistryFriendlyByteBuf, written from the mod's calls.
package net.minecraft.network;

public class RegistryFriendlyByteBuf {
}
