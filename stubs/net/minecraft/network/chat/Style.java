// Stand-in for Minecraft's net.minecraft.network.chat.Style (immutable).
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style f_131099_ = new Style(null, EnumSet.noneOf(ChatFormatting.class));

    final TextColor color;
    final Set<ChatFormatting> formats;

    private Style(TextColor color, Set<ChatFormatting> formats) { this.color = color; this.formats = formats; }

    public Style m_131148_(TextColor color) { return new Style(color, formats); }
    public Style m_178520_(int rgb) { return m_131148_(TextColor.m_131266_(rgb)); }

    /**
     * Stores every format as a flag, unlike Minecraft, where colour formats set the colour.
     */
    Style apply(ChatFormatting f) {
        Set<ChatFormatting> s = EnumSet.noneOf(ChatFormatting.class);
        s.addAll(formats);
        s.add(f);
        return new Style(color, s);
    }
}
