// Stand-in for Minecraft's net.minecraft.network.protocol.Packet: packets here are plain holders, never encoded.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
