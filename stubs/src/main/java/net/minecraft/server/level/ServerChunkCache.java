// Stand-in for the host: ServerChunkCache, written from the mod's calls.
package net.minecraft.server.level;

public class ServerChunkCache {
}
