// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;
import net.minecraft.network.protocol.Packet;

/**
 * Packets and commands go to the given consumers, not over a network connection.
 */
public class ClientPacketListener {
    private final Consumer<Packet<?>> toServer;
    private final Consumer<String> commands;

    public ClientPacketListener(Consumer<Packet<?>> toServer, Consumer<String> commands) { this.toServer = toServer; this.commands = commands; }
    public void m_104955_(Packet<?> packet) { toServer.accept(packet); }
    public void m_246623_(String command) { commands.accept(command); }
}
