// Stand-in for Minecraft's net.minecraft.client.renderer.LevelRenderer.
package net.minecraft.client.renderer;

public class LevelRenderer {
    public void m_109770_(int x, int y, int z) {}
}
