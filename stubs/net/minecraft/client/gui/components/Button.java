// Stand-in for Minecraft's net.minecraft.client.gui.components.Button.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Button extends AbstractWidget {
    protected static final CreateNarration f_252438_ = s -> s.get();
    protected final OnPress f_93717_;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
        super(x, y, width, height, message);
        this.f_93717_ = onPress;
    }
    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}
    @Override
    public void m_5716_(double mouseX, double mouseY) { f_93717_.m_93750_(this); }

    public interface OnPress { void m_93750_(Button button); }
    public interface CreateNarration { MutableComponent m_253229_(Supplier<MutableComponent> defaultNarration); }
}
