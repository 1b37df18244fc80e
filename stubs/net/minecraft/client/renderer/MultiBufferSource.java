// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /**
     * The builder is ignored, every render type shares one internal buffer, and the endBatch calls
     * draw nothing.
     */
    static BufferSource m_109898_(BufferBuilder builder) { return new BufferSource(); }

    class BufferSource implements MultiBufferSource {
        private final BufferBuilder builder = new BufferBuilder(256);
        @Override
        public VertexConsumer m_6299_(RenderType type) { return builder; }
        public void m_109912_(RenderType type) {}
        public void m_109911_() {}
    }
}
