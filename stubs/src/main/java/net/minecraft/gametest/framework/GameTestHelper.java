// Stand-in for the host: GameTestHelper, written from the mod's calls.
package net.minecraft.gametest.framework;

public class GameTestHelper {
}
