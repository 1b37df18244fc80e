// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundStopSoundPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public class ClientboundStopSoundPacket implements Packet<ClientGamePacketListener> {
    /**
     * Discards the name and source Minecraft's packet carries.
     */
    public ClientboundStopSoundPacket(ResourceLocation name, SoundSource source) {}
}
