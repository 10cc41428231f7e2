// Stand-in for the host: ServerPlayer, written from the mod's calls.
package net.minecraft.server.level;

public class ServerPlayer {
}
