// Stand-in for Minecraft (the host game, not rebuilt; see README).
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

/** The teams, and which team each player name is on. */
public class Scoreboard {

    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public PlayerTeam addPlayerTeam(String name) {
        return new PlayerTeam(name);
    }

    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        teamsByPlayer.put(player, team);
        return true;
    }

    public PlayerTeam getPlayersTeam(String player) {
        return teamsByPlayer.get(player);
    }
}
