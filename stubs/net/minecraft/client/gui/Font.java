// Stand-in for Minecraft's net.minecraft.client.gui.Font.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    /**
     * Six pixels per character here; Minecraft measures each glyph's width.
     */
    public int m_92852_(Component text) { return text.getString().length() * 6; }
}
