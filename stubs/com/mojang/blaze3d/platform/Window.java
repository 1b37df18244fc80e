// Stand-in for Minecraft's com.mojang.blaze3d.platform.Window.
package com.mojang.blaze3d.platform;

public final class Window {
    /**
     * The scaled size is fixed here, while Minecraft's window derives it from the framebuffer size
     * and GUI scale.
     */
    private int guiScaledWidth = 427, guiScaledHeight = 240;

    public int m_85445_() { return guiScaledWidth; }
    public int m_85446_() { return guiScaledHeight; }
}
