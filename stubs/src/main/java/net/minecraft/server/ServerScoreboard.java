// Stand-in for the host: ServerScoreboard, written from the mod's calls.
package net.minecraft.server;

public class ServerScoreboard {
}
