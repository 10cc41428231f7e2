// Stand-in for the host: MinecraftServer, written from the mod's calls.
package net.minecraft.server;

public class MinecraftServer {
}
