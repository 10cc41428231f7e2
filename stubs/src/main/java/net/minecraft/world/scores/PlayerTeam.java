// Stand-in for the host: PlayerTeam, written from the mod's calls.
package net.minecraft.world.scores;

public class PlayerTeam {
}
