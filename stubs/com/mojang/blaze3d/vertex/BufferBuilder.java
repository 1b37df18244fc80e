// Stand-in for Minecraft's com.mojang.blaze3d.vertex.BufferBuilder.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    public BufferBuilder(int capacity) {}
    /**
     * Arguments are ignored and no vertices are stored, so the returned buffer holds nothing.
     */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {}
    public RenderedBuffer m_231175_() { return new RenderedBuffer(); }

    public static class RenderedBuffer {}
}
