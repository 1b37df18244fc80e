/*
 * Draws a fading shockwave as three flat purple rings around the entity's origin, over ages 1 to
 * 6. The render method turns age into a radius and fade, and ring builds each band from 48
 * segments. quad and vertex write the segments with fixed full-bright light and an upward normal,
 * and the batch is flushed at the end.
 */
package com.weldelio.client.renderer;

import com.weldelio.entity.VoidAnvilShockwave;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Renderer de los destellos del yunque del vacío. Triple anillo
 * morado que se expande y desvanece durante 6 ticks.
 *
 * Usa una textura blanca-base (eon_trail_white208.png) y cada anillo
 * pinta su propio color mediante el color de vértice.
 */
public class VoidAnvilRingRenderer extends EntityRenderer<VoidAnvilShockwave> {

    private static final ResourceLocation EON_TEX =
            new ResourceLocation("echo_of_nothingness", "textures/entity/eon_trail_white208.png");

    /**
     * 48 segments make each step 7.5 degrees of the circle.
     */
    private static final int EON_SEGMENTS = 48;
    /**
     * Packs block light 0xF0 and sky light 0xF0 into the low and high halves, the maximum level,
     * so the rings ignore darkness.
     */
    private static final int EON_LIGHT    = 0x00F000F0;

    public VoidAnvilRingRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(VoidAnvilShockwave entity) {
        return EON_TEX;
    }

    @Override
    public void m_7392_(VoidAnvilShockwave entity, float entityYaw, float partialTick,
                        PoseStack pose, MultiBufferSource buffer, int packedLight) {
        int age = entity.eonAge();
        // Ages 0 or below and above 6 draw nothing.
        if (age <= 0 || age > 6) return;

        // Radius grows linearly while alpha falls: at age 3, t = 0.5, radius is half of
        // eonMaxRadius and alpha is 0.5; at age 6 alpha is 0, so ring returns early.
        float t       = age / 6.0F;
        float radius  = entity.eonMaxRadius() * t;
        float alpha   = 1F - t;

        RenderType rt = RenderType.m_110488_(EON_TEX);
        VertexConsumer vc = buffer.m_6299_(rt);
        // The matrix is taken once, so all three rings share the entity's pose.
        Matrix4f mat = pose.m_85850_().m_252922_();

        // Triple anillo morado a distintos radios y alturas
        ring(vc, mat, radius,        0.07F,  0.62F, 0.28F, 1.00F, alpha);
        // The inner rings use a fraction of the radius and alpha, and each sits at a lower y than
        // the outer ring.
        ring(vc, mat, radius * 0.72F, 0.05F, 0.42F, 0.18F, 0.85F, alpha * 0.7F);
        ring(vc, mat, radius * 0.90F, 0.03F, 0.50F, 0.22F, 0.95F, alpha * 0.5F);

        // Flushes the ring batch at once when the buffer is a BufferSource.
        if (buffer instanceof MultiBufferSource.BufferSource bs) bs.m_109912_(rt);
    }

    private static void ring(VertexConsumer vc, Matrix4f mat, float radius, float y,
                              float r, float g, float b, float a) {
        // A near-zero radius or alpha emits no vertices.
        if (radius <= 0.001F || a <= 0.001F) return;
        // Band width is 7% of the radius, with a floor of 0.04: radius 2 gives 0.14, and radius
        // 0.4 gives 0.028, which is raised to 0.04.
        float bandW = Math.max(0.04F, radius * 0.07F);
        for (int i = 0; i < EON_SEGMENTS; i++) {
            // t0 and t1 are the start and end angles of segment i, in radians.
            float t0 = (float) (i * Math.PI * 2.0 / EON_SEGMENTS);
            float t1 = (float) ((i + 1) * Math.PI * 2.0 / EON_SEGMENTS);
            float outerX0 = Mth.m_14089_(t0) * radius, outerZ0 = Mth.m_14031_(t0) * radius;
            float outerX1 = Mth.m_14089_(t1) * radius, outerZ1 = Mth.m_14031_(t1) * radius;
            float innerX0 = Mth.m_14089_(t0) * (radius - bandW), innerZ0 = Mth.m_14031_(t0) * (radius - bandW);
            float innerX1 = Mth.m_14089_(t1) * (radius - bandW), innerZ1 = Mth.m_14031_(t1) * (radius - bandW);
            quad(vc, mat, outerX0, y, outerZ0, outerX1, y, outerZ1,
                                  innerX1, y, innerZ1, innerX0, y, innerZ0, r, g, b, a);
            // The same band is emitted again in reverse vertex order, giving it a face in each
            // winding direction.
            quad(vc, mat, innerX0, y, innerZ0, innerX1, y, innerZ1,
                          outerX1, y, outerZ1, outerX0, y, outerZ0, r, g, b, a);
        }
    }

    private static void quad(VertexConsumer vc, Matrix4f mat,
                             float x1, float y1, float z1, float x2, float y2, float z2,
                             float x3, float y3, float z3, float x4, float y4, float z4,
                             float r, float g, float b, float a) {
        // UVs span the whole texture for every segment, so it is stretched across each quad.
        vertex(vc, mat, x1, y1, z1, r, g, b, a, 0F, 0F);
        vertex(vc, mat, x2, y2, z2, r, g, b, a, 1F, 0F);
        vertex(vc, mat, x3, y3, z3, r, g, b, a, 1F, 1F);
        vertex(vc, mat, x4, y4, z4, r, g, b, a, 0F, 1F);
    }

    private static void vertex(VertexConsumer vc, Matrix4f mat,
                               float x, float y, float z,
                               float r, float g, float b, float a,
                               float u, float v) {
        // Fading is carried in the RGB channels: each is multiplied by a and capped at 1, while
        // the vertex alpha stays 1.
        float rr = Math.min(1F, r * a);
        float gg = Math.min(1F, g * a);
        float bb = Math.min(1F, b * a);
        vc.m_252986_(mat, x, y, z)
          .m_85950_(rr, gg, bb, 1F)
          .m_7421_(u, v)
          .m_86008_(OverlayTexture.f_118083_)
          .m_85969_(EON_LIGHT)
          .m_5601_(0F, 1F, 0F)
          .m_5752_();
    }
}
