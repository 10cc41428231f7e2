// Stand-in for the host: LocalPlayer, written from the mod's calls.
package net.minecraft.client.player;

public class LocalPlayer {
}
