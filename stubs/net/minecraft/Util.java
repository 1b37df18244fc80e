// Stand-in for Minecraft's net.minecraft.Util.
package net.minecraft;

public class Util {
    public static boolean m_288217_(String s) { return s == null || s.isBlank(); }
}
