// Stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundContainerClickPacket: the click alone, the
// client predicts nothing.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.inventory.ClickType;

public class ServerboundContainerClickPacket implements Packet<ServerGamePacketListener> {
    private final int containerId, slotNum, buttonNum;
    private final ClickType clickType;

    public ServerboundContainerClickPacket(int containerId, int slotNum, int buttonNum, ClickType clickType) {
        this.containerId = containerId; this.slotNum = slotNum; this.buttonNum = buttonNum; this.clickType = clickType;
    }

    /** For the host that routes the click to the server player's open menu. */
    public int getContainerId() { return containerId; }
    public int getSlotNum() { return slotNum; }
    public int getButtonNum() { return buttonNum; }
    public ClickType getClickType() { return clickType; }
}
