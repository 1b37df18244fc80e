/*
 * A 12 by 12 button with no text, drawn from filled rectangles: a background that changes when
 * hovered, a one-pixel border and a plus sign in the centre. openCurio closes the current screen
 * on the client and asks the server to open the curio menu.
 */
package com.weldelio.curio.client;

import com.weldelio.curio.OpenCurioMenuPacket;
import com.weldelio.network.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * 物品欄介面上之小按鈕,點之開奇遺介面(發網包)。
 */
public class CurioButton extends Button {

    private static final int EDGE = 0xFF7A3FB8;

    public CurioButton(int x, int y, OnPress onPress) {
        super(x, y, 12, 12, Component.m_237119_(), onPress, f_252438_);
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = this.m_252754_(), y = this.m_252907_();
        boolean hovered = this.m_198029_();
        g.m_280509_(x, y, x + this.f_93618_, y + this.f_93619_, hovered ? 0xE0241638 : 0xD0080510);
        // These four fills draw the top, bottom, left and right border lines, each one pixel
        // thick.
        g.m_280509_(x, y, x + this.f_93618_, y + 1, EDGE);
        g.m_280509_(x, y + this.f_93619_ - 1, x + this.f_93618_, y + this.f_93619_, EDGE);
        g.m_280509_(x, y, x + 1, y + this.f_93619_, EDGE);
        g.m_280509_(x + this.f_93618_ - 1, y, x + this.f_93618_, y + this.f_93619_, EDGE);
        // 中心十字標, 以明示觸之以開奇遺書。
        int cx = x + this.f_93618_ / 2, cy = y + this.f_93619_ / 2;
        int core = hovered ? 0xFFD9A6FF : 0xFF9C63D8;
        // The centre is x+6, y+6. This bar is 2 wide and 4 tall, and the next is 4 wide and 2
        // tall, so together they form a plus sign.
        g.m_280509_(cx - 1, cy - 2, cx + 1, cy + 2, core);
        g.m_280509_(cx - 2, cy - 1, cx + 2, cy + 1, core);
    }

    /**
     * 發「開奇遺」包予伺服器。
     */
    public static void openCurio() {
        Minecraft mc = Minecraft.m_91087_();
        // With no local player, there is no world to request a menu in.
        if (mc.f_91074_ == null) return;
        // 先關當前之容器介面。
        mc.f_91074_.m_6915_();
        ModNetwork.CHANNEL.sendToServer(OpenCurioMenuPacket.INSTANCE);
    }
}
