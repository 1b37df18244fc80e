// Stand-in for Minecraft's com.mojang.blaze3d.pipeline.RenderTarget.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public void m_83947_(boolean setViewport) {}
}
