// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_;
    private final PlayerAdvancements advancements;
    private boolean disconnected;

    /** The host makes its player with the server, its level and a name, then sets the connection. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.f_8924_ = server;
        this.advancements = new PlayerAdvancements(this);
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    public PlayerAdvancements m_8960_() { return advancements; }
    public boolean m_9232_() { return disconnected; }

    /**
     * The message is printed to standard output instead of being sent to the client as Minecraft
     * does.
     */
    @Override public void m_213846_(Component message) { System.out.println(message.getString()); }
}
