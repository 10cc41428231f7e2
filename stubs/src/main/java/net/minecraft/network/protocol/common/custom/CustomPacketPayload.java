// Stand-in for the host: CustomPacketPayload, written from the mod's calls.
package net.minecraft.network.protocol.common.custom;

public interface CustomPacketPayload {
}
