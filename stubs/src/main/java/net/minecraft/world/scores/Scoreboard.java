// Stand-in for net.minecraft.world.scores.Scoreboard of the game (Minecraft 1.21.1): only what the mod uses.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/** The teams by name, and which team each player (by scoreboard name) is on. */
public class Scoreboard {
    private final Map<String, PlayerTeam> teamsByName = new HashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    @Nullable
    public PlayerTeam getPlayerTeam(String teamName) {
        return teamsByName.get(teamName);
    }

    public PlayerTeam addPlayerTeam(String teamName) {
        if (teamsByName.containsKey(teamName)) {
            throw new IllegalArgumentException("A team with the name '" + teamName + "' already exists!");
        }
        PlayerTeam team = new PlayerTeam(this, teamName);
        teamsByName.put(teamName, team);
        return team;
    }

    public void removePlayerTeam(PlayerTeam team) {
        teamsByName.remove(team.getName());
        for (String player : team.getPlayers()) teamsByPlayer.remove(player);
        // Only this stub empties the removed team's member set. The game's removePlayerTeam drops
        // the players from its player map but leaves the team's own member set unchanged.
        team.getPlayers().clear();
    }

    /** Puts a player on a team, off any team they were on. */
    public boolean addPlayerToTeam(String playerName, PlayerTeam team) {
        PlayerTeam current = getPlayersTeam(playerName);
        if (current != null) removePlayerFromTeam(playerName, current);
        teamsByPlayer.put(playerName, team);
        return team.getPlayers().add(playerName);
    }

    public boolean removePlayerFromTeam(String playerName) {
        PlayerTeam team = getPlayersTeam(playerName);
        if (team == null) return false;
        removePlayerFromTeam(playerName, team);
        return true;
    }

    public void removePlayerFromTeam(String playerName, PlayerTeam team) {
        if (getPlayersTeam(playerName) != team) {
            throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '"
                    + team.getName() + "'.");
        }
        teamsByPlayer.remove(playerName);
        team.getPlayers().remove(playerName);
    }

    @Nullable
    public PlayerTeam getPlayersTeam(String playerName) {
        return teamsByPlayer.get(playerName);
    }

    public Collection<PlayerTeam> getPlayerTeams() {
        return teamsByName.values();
    }
}
