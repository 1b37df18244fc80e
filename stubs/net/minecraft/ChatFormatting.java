// Stand-in for Minecraft's net.minecraft.ChatFormatting.
package net.minecraft;

public enum ChatFormatting {
    /**
     * Only some of Minecraft's formatting codes are listed here.
     */
    DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'), DARK_GRAY('8'), BLUE('9'), AQUA('b'), LIGHT_PURPLE('d'), YELLOW('e'),
    OBFUSCATED('k'), BOLD('l'), ITALIC('o');

    private final char code;

    ChatFormatting(char code) { this.code = code; }

    @Override public String toString() { return "\u00a7" + code; }
}
