// Stand-in for Minecraft's net.minecraft.world.scores.PlayerTeam.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

public class PlayerTeam {
    private final String name;
    private final Set<String> players = new HashSet<>();
    private ChatFormatting color;

    public PlayerTeam(Scoreboard scoreboard, String name) { this.name = name; }

    Collection<String> players() { return players; }
    /**
     * Only stores the colour; Minecraft's setColor also notifies the scoreboard that the team
     * changed.
     */
    public void m_83351_(ChatFormatting color) { this.color = color; }
}
