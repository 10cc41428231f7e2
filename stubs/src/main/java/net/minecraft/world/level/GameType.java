// Stand-in for the host: GameType, written from the mod's calls.
package net.minecraft.world.level;

public class GameType {
}
