// Stand-in for the host: GameRules, written from the mod's calls.
package net.minecraft.world.level.gamerules;

public class GameRules {
}
