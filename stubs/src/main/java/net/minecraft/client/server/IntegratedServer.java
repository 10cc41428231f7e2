// Stand-in for the host: IntegratedServer, written from the mod's calls.
package net.minecraft.client.server;

public class IntegratedServer {
}
