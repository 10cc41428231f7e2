// Stand-in for the host: ClientAdvancements, written from the mod's calls.
package net.minecraft.client.multiplayer;

public interface ClientAdvancements {
}
