/*
 * Draws a fading aura as two flat, single-colour quads with no model. One quad is light purple;
 * the other is darker, at 70 percent of the first's alpha, and turned 90 degrees from it. Both
 * follow the aura's own yaw521 and pitch521 rather than the yaw argument, and their alpha falls
 * with auraAge.
 */
package com.weldelio.client.renderer;

import com.weldelio.entity.ShadowHunterAura;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class ShadowHunterAuraRenderer extends EntityRenderer<ShadowHunterAura> {

    private static final ResourceLocation TEX =
            new ResourceLocation("minecraft", "textures/misc/white.png");

    public ShadowHunterAuraRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public ResourceLocation m_5478_(ShadowHunterAura e) { return TEX; }

    @Override
    public void m_7392_(ShadowHunterAura aura, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource source, int light) {
        float y = aura.yaw521();
        float p = aura.pitch521();
        int age = aura.auraAge();

        // Alpha falls linearly over 55 ticks and stops at 0.15: age 22 gives 0.6, and from about
        // age 47 it stays at 0.15.
        float a = Math.max(0.15F, 1.0F - age / 55.0F);

        VertexConsumer vc = source.m_6299_(RenderType.m_110502_());
        pose.m_85836_();

        // Yaw is applied before pitch, both negated, and that order sets the final orientation.
        pose.m_252781_(Axis.f_252436_.m_252977_(-y));
        pose.m_252781_(Axis.f_252529_.m_252977_(-p));

        float length = 3.6F;
        float width = 1.0F;

        Matrix4f m = pose.m_85850_().m_252922_();

        quad(vc, m, -length, 0, -width,  width, a, 0.72F, 0.36F, 1.0F);

        // The second quad is turned a further 90 degrees about the same pitch axis, so the two
        // quads cross.
        pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
        Matrix4f m2 = pose.m_85850_().m_252922_();

        quad(vc, m2, -length, 0, -width,  width, a * 0.7F, 0.55F, 0.20F, 1.0F);

        pose.m_85849_();
    }

    /**
     * x runs from x0 to a fixed 0.5. With the arguments used, halfH is -1 and halfW is 1, so the
     * corners span y from -1 to 1 and z from -1 at the x0 edge to 1 at the 0.5 edge.
     */
    private static void quad(VertexConsumer vc, Matrix4f m,
                             float x0, float z0, float halfH, float halfW,
                             float alpha, float r, float g, float b) {
        float x1 = 0.5F;
        vc.m_252986_(m, x0, -halfH, z0 - halfW).m_85950_(r, g, b, alpha).m_5752_();
        vc.m_252986_(m, x0, halfH, z0 - halfW).m_85950_(r, g, b, alpha).m_5752_();
        vc.m_252986_(m, x1, halfH, z0 + halfW).m_85950_(r, g, b, alpha).m_5752_();
        vc.m_252986_(m, x1, -halfH, z0 + halfW).m_85950_(r, g, b, alpha).m_5752_();
    }
}
