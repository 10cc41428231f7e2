// Stand-in for the host: the teams of a world and which player is in which.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public @Nullable PlayerTeam getPlayerTeam(String teamName) {
        return teams.get(teamName);
    }

    public @Nullable PlayerTeam getPlayersTeam(String playerName) {
        return teamsByPlayer.get(playerName);
    }

    public PlayerTeam addPlayerTeam(String teamName) {
        // A taken name returns the existing team here; Minecraft's Scoreboard throws
        // IllegalArgumentException instead.
        return teams.computeIfAbsent(teamName, PlayerTeam::new);
    }

    public boolean addPlayerToTeam(String playerName, PlayerTeam team) {
        PlayerTeam old = teamsByPlayer.put(playerName, team);
        if (old != null) old.getPlayers().remove(playerName);
        return team.getPlayers().add(playerName);
    }
}
