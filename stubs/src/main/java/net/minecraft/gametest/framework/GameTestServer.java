// Stand-in for the host: GameTestServer, written from the mod's calls.
package net.minecraft.gametest.framework;

public class GameTestServer {
}
