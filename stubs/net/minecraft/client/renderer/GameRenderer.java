// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private final Camera camera = new Camera();

    public Camera m_109153_() { return camera; }
    /**
     * Null in this stub; Minecraft returns the loaded core shader.
     */
    public static ShaderInstance m_172820_() { return null; }
    public static ShaderInstance m_172835_() { return null; }
    public static ShaderInstance m_234223_() { return null; }
}
