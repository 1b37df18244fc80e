/*
 * Shows a centered panel with two toggles for settings tied to one inventory slot, starting from
 * the values given to the constructor. Each toggle click flips its field, rebuilds its label from
 * translation keys, and immediately sends a VoidFangConfigPacket. That packet carries the slot and
 * both current flags, so the server receives the full state each time rather than a change. The
 * done button only closes the screen and sends nothing; the server keeps whatever the latest
 * toggle sent.
 */
package com.weldelio.client.screen;

import com.weldelio.network.ModNetwork;
import com.weldelio.network.VoidFangConfigPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * 虚空利齿 · 配置面板（eon_panel 背景 + 统一风格按钮）。
 * 两个开关：自动、索敌模式。
 * 开关变化立即经 {@link VoidFangConfigPacket} 发送到服务端。
 */
public class VoidFangPanelScreen extends Screen {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("echo_of_nothingness", "textures/gui/eon_panel.png");
    private static final int PANEL_W = 220;
    private static final int PANEL_H = 150;
    private static final int ROW_AUTO_Y = 40;
    private static final int ROW_MODE_Y = 70;
    private static final int ROW_DONE_Y = 102;

    /**
     * Passed unchanged into every packet; the panel never checks it.
     */
    private final int inventorySlot;
    /**
     * These two flags drive both the button labels and every packet sent.
     */
    private boolean auto;
    private boolean tracking;
    private int left;
    private int top;

    public VoidFangPanelScreen(int inventorySlot, boolean auto, boolean tracking) {
        super(Component.m_237115_("screen.echo_of_nothingness.void_fang.title"));
        this.inventorySlot = inventorySlot;
        this.auto = auto;
        this.tracking = tracking;
    }

    @Override
    protected void m_7856_() {
        // Centers the panel using the same arithmetic as the other panel screen.
        this.left = (this.f_96543_ - PANEL_W) / 2;
        this.top = (this.f_96544_ - PANEL_H) / 2;

        // 开关：自动
        this.m_142416_(new EonPanelButton(
                this.left + 10, this.top + ROW_AUTO_Y, PANEL_W - 20, 20,
                Component.m_237110_("screen.echo_of_nothingness.void_fang.auto", onOff(auto)),
                b -> {
                    // The flag flips before relabel and send, so the packet carries the new value.
                    auto = !auto;
                    b.m_93666_(Component.m_237110_(
                            "screen.echo_of_nothingness.void_fang.auto", onOff(auto)));
                    send();
                }));

        // 开关：索敌模式
        Button modeBtn = new EonPanelButton(
                this.left + 10, this.top + ROW_MODE_Y, PANEL_W - 20, 20,
                Component.m_237110_("screen.echo_of_nothingness.void_fang.mode",
                        Component.m_237115_(tracking
                                ? "screen.echo_of_nothingness.void_fang.mode.tracking"
                                : "screen.echo_of_nothingness.void_fang.mode.normal")),
                b -> {
                    // The mode label nests a translated mode name, tracking or normal, inside the
                    // mode key.
                    tracking = !tracking;
                    b.m_93666_(Component.m_237110_(
                            "screen.echo_of_nothingness.void_fang.mode",
                            Component.m_237115_(tracking
                                    ? "screen.echo_of_nothingness.void_fang.mode.tracking"
                                    : "screen.echo_of_nothingness.void_fang.mode.normal")));
                    send();
                });
        this.m_142416_(modeBtn);

        // 完成关闭
        this.m_142416_(new EonPanelButton(
                this.left + 10, this.top + ROW_DONE_Y, PANEL_W - 20, 20,
                Component.m_237115_("screen.echo_of_nothingness.void_fang.done"),
                b -> this.m_7379_()));
    }

    private static Component onOff(boolean on) {
        // Returns a translatable on/off component that is used as an argument inside the auto
        // label.
        return Component.m_237115_(on
                ? "screen.echo_of_nothingness.void_fang.on"
                : "screen.echo_of_nothingness.void_fang.off");
    }

    private void send() {
        // Always sends both flags; for example, turning auto on with tracking off sends (slot,
        // true, false).
        ModNetwork.CHANNEL.sendToServer(new VoidFangConfigPacket(inventorySlot, auto, tracking));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        g.m_280218_(TEXTURE, this.left, this.top, 0, 0, PANEL_W, PANEL_H);
        // Widgets are drawn over the panel texture, and the title and hint are drawn afterwards on
        // top of them.
        super.m_88315_(g, mouseX, mouseY, partialTick);

        // 标题
        g.m_280653_(this.f_96547_, this.f_96539_,
                this.left + PANEL_W / 2, this.top + 8, 0xFFB79BDB);
        // 底部提示
        g.m_280653_(this.f_96547_,
                Component.m_237115_("screen.echo_of_nothingness.void_fang.hint"),
                this.left + PANEL_W / 2, this.top + PANEL_H - 22, 0xFF6E4A92);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /** 统一风格按钮：暗紫底 + 紫边框 + 淡紫文字。 */
    private static final class EonPanelButton extends Button {
        private static final int EDGE = 0xFF7A3FB8;
        private static final int EDGE_DIM = 0xFF3A2A52;

        private EonPanelButton(int x, int y, int width, int height, Component message, OnPress onPress) {
            super(x, y, width, height, message, onPress, f_252438_);
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            boolean hot = this.m_198029_();
            int x = this.m_252754_(), y = this.m_252907_();
            // Fills the whole button first, then draws four 1px border strips over its edges.
            g.m_280509_(x, y, x + this.f_93618_, y + this.f_93619_, hot ? 0xF02A1B3D : 0xF0120D1E);
            int edge = hot ? EDGE : EDGE_DIM;
            g.m_280509_(x, y, x + this.f_93618_, y + 1, edge);
            g.m_280509_(x, y + this.f_93619_ - 1, x + this.f_93618_, y + this.f_93619_, edge);
            g.m_280509_(x, y, x + 1, y + this.f_93619_, edge);
            g.m_280509_(x + this.f_93618_ - 1, y, x + this.f_93618_, y + this.f_93619_, edge);
            // The label is centered, starting 6px down for a 20px-high button, and is brighter
            // while hot.
            g.m_280653_(Minecraft.m_91087_().f_91062_, this.m_6035_(),
                    x + this.f_93618_ / 2, y + (this.f_93619_ - 8) / 2, hot ? 0xFFE0C6FF : 0xFFB79BDB);
        }
    }
}
