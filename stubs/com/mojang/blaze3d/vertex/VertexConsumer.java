// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexConsumer.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public interface VertexConsumer {
    default VertexConsumer m_5483_(double x, double y, double z) { return this; }
    /**
     * The matrix is ignored in this stub, and so is the one in the normal overload; Minecraft
     * transforms the point or normal by it before passing it on.
     */
    default VertexConsumer m_252986_(Matrix4f m, float x, float y, float z) { return m_5483_(x, y, z); }
    default VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
    default VertexConsumer m_85950_(float r, float g, float b, float a) { return m_6122_((int) (r * 255), (int) (g * 255), (int) (b * 255), (int) (a * 255)); }
    default VertexConsumer m_193479_(int argb) { return m_6122_(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24); }
    default VertexConsumer m_7421_(float u, float v) { return this; }
    default VertexConsumer m_86008_(int overlay) { return this; }
    default VertexConsumer m_85969_(int light) { return this; }
    default VertexConsumer m_5601_(float x, float y, float z) { return this; }
    default VertexConsumer m_252939_(Matrix3f m, float x, float y, float z) { return m_5601_(x, y, z); }
    default void m_5752_() {}
}
