// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundRemoveEntitiesPacket implements Packet<ClientGamePacketListener> {
    /**
     * Drops the ids Minecraft's packet keeps.
     */
    public ClientboundRemoveEntitiesPacket(int... entityIds) {}
}
