// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    /** The host's connection of a player; packets sent to the client are dropped (nothing draws). */
    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; player.f_8906_ = this; }

    public void m_9829_(Packet<?> packet) { }

    public void m_9774_(double x, double y, double z, float yRot, float xRot) { player.m_7678_(x, y, z, yRot, xRot); }
}
