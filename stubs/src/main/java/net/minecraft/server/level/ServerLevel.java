// Stand-in for the host: ServerLevel, written from the mod's calls.
package net.minecraft.server.level;

public class ServerLevel {
}
