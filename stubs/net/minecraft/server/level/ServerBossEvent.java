// Stand-in for Minecraft's net.minecraft.server.level.ServerBossEvent: keeps its players and visibility.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) { super(UUID.randomUUID(), name, color, overlay); }

    /**
     * Adding, removing and hiding only change this object; Minecraft also sends boss bar packets
     * to the players concerned.
     */
    public void m_6543_(ServerPlayer player) { players.add(player); }

    public void m_6539_(ServerPlayer player) { players.remove(player); }

    public void m_7706_() { players.clear(); }

    public Collection<ServerPlayer> m_8324_() { return Collections.unmodifiableSet(players); }

    public void m_8321_(boolean visible) { this.visible = visible; }
}
