// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractWidget.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected int f_93618_;
    protected int f_93619_;
    private int x;
    private int y;
    private Component message;
    protected boolean f_93622_;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.f_93618_ = width; this.f_93619_ = height; this.message = message;
    }
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        f_93622_ = mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
        m_87963_(g, mouseX, mouseY, partialTick);
    }
    protected abstract void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick);
    /**
     * Only the bounds and the left button are checked here; Minecraft also needs the widget active
     * and visible and plays the click sound.
     */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0 || mouseX < x || mouseY < y || mouseX >= x + f_93618_ || mouseY >= y + f_93619_) return false;
        m_5716_(mouseX, mouseY);
        return true;
    }
    public void m_5716_(double mouseX, double mouseY) {}
    public boolean m_5534_(char c, int modifiers) { return false; }
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) { return false; }
    public boolean m_198029_() { return f_93622_; }
    public int m_252754_() { return x; }
    public int m_252907_() { return y; }
    public int m_5711_() { return f_93618_; }
    public int m_93694_() { return f_93619_; }
    public Component m_6035_() { return message; }
    public void m_93666_(Component message) { this.message = message; }
}
