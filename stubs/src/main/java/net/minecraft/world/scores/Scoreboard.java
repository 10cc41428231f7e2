// Stand-in for the host: Scoreboard, written from the mod's calls.
package net.minecraft.world.scores;

public class Scoreboard {
}
