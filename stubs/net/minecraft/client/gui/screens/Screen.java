// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public class Screen {
    protected final Component f_96539_;
    public Minecraft f_96541_;
    public int f_96543_;
    public int f_96544_;
    protected Font f_96547_;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) { this.f_96539_ = title; }

    public final void m_6575_(Minecraft mc, int width, int height) {
        this.f_96541_ = mc; this.f_96547_ = mc.f_91062_; this.f_96543_ = width; this.f_96544_ = height;
        widgets.clear();
        m_7856_();
        // Only the Post init event is posted here; Forge also posts Init.Pre before init runs.
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, this::m_142416_));
    }
    protected void m_7856_() {}
    public void m_86600_() {}
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) { for (AbstractWidget w : widgets) w.m_88315_(g, mouseX, mouseY, partialTick); }
    public void m_280273_(GuiGraphics g) {}
    public boolean m_7043_() { return true; }
    public void m_7379_() { f_96541_.m_91152_(null); }
    public <T extends AbstractWidget> T m_142416_(T widget) { widgets.add(widget); return widget; }
    protected void m_264313_(AbstractWidget widget) { focused = widget; }
    /** A typed character goes to the focused widget. */
    public boolean m_5534_(char c, int modifiers) { return focused != null && focused.m_5534_(c, modifiers); }
    /** Escape closes the screen; another key goes to the focused widget. */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape always closes here; Minecraft first asks shouldCloseOnEsc.
        if (keyCode == 256) { m_7379_(); return true; }
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (AbstractWidget w : List.copyOf(widgets)) if (w.m_6375_(mouseX, mouseY, button)) return true;
        return false;
    }
    public boolean m_6050_(double mouseX, double mouseY, double delta) { return false; }
    /** The stand-in keyboard is its key mappings: shift is held while the sneak key (left shift) is down. */
    public static boolean m_96638_() { return Minecraft.m_91087_().f_91066_.f_92090_.m_90857_(); }
}
