// Stand-in for Minecraft's net.minecraft.client.renderer.entity.ArrowRenderer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.world.entity.projectile.AbstractArrow;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

public abstract class ArrowRenderer<T extends AbstractArrow> extends EntityRenderer<T> {
    public ArrowRenderer(EntityRendererProvider.Context context) { super(context); }
    /**
     * Writes no vertex; Minecraft emits one to the consumer.
     */
    public void m_253099_(Matrix4f pose, Matrix3f normal, VertexConsumer consumer, int x, int y, int z, float u, float v, int nx, int ny, int nz, int light) {}
}
