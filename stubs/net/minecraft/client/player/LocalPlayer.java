// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.Minecraft;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener f_108617_;
    public final Input f_108618_ = new Input();

    public LocalPlayer(ClientLevel level, String name, ClientPacketListener connection) { super(level, name); this.f_108617_ = connection; }
    /**
     * Sends no close packet, unlike Minecraft; only resets the menu and screen.
     */
    public void m_6915_() { f_36096_ = f_36095_; Minecraft.m_91087_().m_91152_(null); }
}
