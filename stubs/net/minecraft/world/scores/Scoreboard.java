// Stand-in for Minecraft's net.minecraft.world.scores.Scoreboard.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    @Nullable public PlayerTeam m_83489_(String name) { return teams.get(name); }

    public PlayerTeam m_83492_(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam t = new PlayerTeam(this, name);
        teams.put(name, t);
        return t;
    }

    public boolean m_6546_(String member, PlayerTeam team) {
        m_83495_(member);
        teamsByPlayer.put(member, team);
        team.players().add(member);
        return true;
    }

    public boolean m_83495_(String member) {
        PlayerTeam t = teamsByPlayer.remove(member);
        if (t == null) return false;
        t.players().remove(member);
        return true;
    }
}
