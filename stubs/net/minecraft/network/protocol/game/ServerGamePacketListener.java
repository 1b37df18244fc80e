// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerGamePacketListener.
package net.minecraft.network.protocol.game;

public interface ServerGamePacketListener {
}
