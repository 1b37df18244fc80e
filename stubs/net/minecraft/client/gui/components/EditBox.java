// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;
    private boolean editable = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) { super(x, y, width, height, message); }
    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}
    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }
    public String m_94155_() { return value; }
    public void m_94151_(Consumer<String> responder) { this.responder = responder; }
    public void m_94199_(int length) { maxLength = length; if (value.length() > length) m_94144_(value); }
    public void m_94182_(boolean bordered) {}
    public void m_94186_(boolean editable) { this.editable = editable; }
    /** A typed character is added at the end while the box is editable. */
    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (editable) m_94144_(value + c);
        return editable;
    }
    /** Backspace takes the last character off while the box can take input; other keys are not its own. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!m_94204_() || keyCode != 259) return false;
        if (!value.isEmpty()) m_94144_(value.substring(0, value.length() - 1));
        return true;
    }
    /** The stand-in's boxes are shown and keep their focus, so an editable box takes input. */
    public boolean m_94204_() { return editable; }
    public void m_94190_(boolean canLoseFocus) {}
    public void m_94202_(int color) {}
    public void m_94205_(int color) {}
}
