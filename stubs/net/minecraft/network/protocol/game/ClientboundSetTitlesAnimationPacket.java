// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundSetTitlesAnimationPacket implements Packet<ClientGamePacketListener> {
    /**
     * Discards all three timings.
     */
    public ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) {}
}
