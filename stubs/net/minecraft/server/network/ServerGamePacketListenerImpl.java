// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    /** Host side: the last packet sent to the client (the client only draws or plays it, so it is kept here). */
    public Packet<?> last;

    /** The host's connection of a player. */
    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; player.f_8906_ = this; }

    public void m_9829_(Packet<?> packet) { last = packet; }

    public void m_9774_(double x, double y, double z, float yRot, float xRot) { player.m_7678_(x, y, z, yRot, xRot); }
}
