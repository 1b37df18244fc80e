// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ServerboundContainerButtonClickPacket implements Packet<ServerGamePacketListener> {
    private final int containerId, buttonId;

    public ServerboundContainerButtonClickPacket(int containerId, int buttonId) { this.containerId = containerId; this.buttonId = buttonId; }

    /** For the host that routes the click to the server player's open menu. */
    public int getContainerId() { return containerId; }
    public int getButtonId() { return buttonId; }
}
