// Stand-in for the host: MultiPlayerGameMode, written from the mod's calls.
package net.minecraft.client.multiplayer;

public class MultiPlayerGameMode {
}
