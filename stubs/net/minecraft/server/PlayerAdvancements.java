// Stand-in for Minecraft's net.minecraft.server.PlayerAdvancements.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.advancements.Advancement;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<Advancement, Set<String>> done = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) { this.player = player; }

    /** Grants the criterion; true when it was not granted before. */
    public boolean m_135988_(Advancement advancement, String criterion) {
        boolean added = done.computeIfAbsent(advancement, a -> new HashSet<>()).add(criterion);
        // Each new criterion, whatever its name, prints here; Minecraft ignores criteria the
        // advancement lacks and announces only finished advancements, in chat.
        if (added) System.out.println(player.m_7755_().getString() + " has made the advancement " + advancement);
        return added;
    }
}
