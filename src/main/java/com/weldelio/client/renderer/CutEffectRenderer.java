/*
 * Draws a CutEffectEntity as a flat tapered slash whose shape follows the entity's age, length,
 * thickness and tilt. m_7392_ turns the age into an opening factor and a fading factor. It then
 * orients the pose by the dispatcher rotation and by cutTilt, and calls band once per segment:
 * first for a pale outer strip, then for a narrower near-black inner strip. band writes each
 * segment's quad twice, once in each winding.
 */
package com.weldelio.client.renderer;

import com.weldelio.entity.CutEffectEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Billboarded cut slash drawn as a light outer band and a dark inner band.
 *
 * Profile: opens over 4 ticks, then closes over 11 ticks. Alpha and thickness
 * shrink while closing.
 */
public class CutEffectRenderer extends EntityRenderer<CutEffectEntity> {

    private static final ResourceLocation TEX =
            new ResourceLocation("minecraft", "textures/misc/white.png");

    /**
     * Each band is split into 16 pieces along its length, and each piece costs 8 vertices per
     * band, so one slash writes 256 vertices.
     */
    private static final int SEGMENTS = 16;

    public CutEffectRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    /**
     * Both bands use the plain white texture, so their colour comes only from the vertex colours
     * passed to band.
     */
    @Override
    public ResourceLocation m_5478_(CutEffectEntity e) {
        return TEX;
    }

    @Override
    public void m_7392_(CutEffectEntity e, float yaw, float pt, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        // Nothing is drawn until the effect's age is at least 1.
        int age = e.cutAge();
        if (age <= 0) return;

        // openT rises from 0 to 1 over ages 0 to 4 and then stays at 1. eNose stays at 1 through
        // age 4 and falls to 0 at age 15. For example, age 2 gives openT 0.5 and eNose 1, while
        // age 10 gives openT 1 and eNose about 0.455.
        float openT = Mth.m_14036_(age / 4f, 0f, 1f);
        float eNose = 1f - Mth.m_14036_((age - 4) / 11f, 0f, 1f);
        // From age 15 on, eNose is 0 and the effect is skipped entirely.
        if (eNose <= 0f) return;

        // The slash grows lengthwise while it opens and is centred on the origin, running from
        // -halfL to +halfL.
        float length = e.cutLength() * openT;
        float halfL = length * 0.5f;
        // span shrinks from the full cutThick to 35% of it as eNose goes from 1 to 0; for example,
        // eNose 0.5 gives 0.675 × cutThick.
        float span = e.cutThick() * (0.35f + 0.65f * eNose);

        // This m_85836_ is paired with the m_85849_ at the end of the method, and both rotations
        // are applied inside that pair.
        pose.m_85836_();
        pose.m_252781_(f_114476_.m_253208_());
        pose.m_252781_(Axis.f_252403_.m_252977_(e.cutTilt()));

        // Both bands go to one buffer with the same render type. Matrix m is read once after the
        // rotations, so every vertex shares that orientation.
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(TEX));
        Matrix4f m = pose.m_85850_().m_252922_();

        // The outer band's half-width is span × sin(πt), so it is zero at both tips and widest at
        // the middle; t=0.25 gives about 0.707·span. It is pale violet at alpha 0.58·eNose and
        // sits at z −0.02, so the two layers lie at different depths.
        for (int i = 0; i < SEGMENTS; i++) {
            float t0 = i / (float) SEGMENTS;
            float t1 = (i + 1) / (float) SEGMENTS;
            band(vc, m, -halfL + length * t0, -halfL + length * t1,
                    span * Mth.m_14031_(t0 * 3.1415927f),
                    span * Mth.m_14031_(t1 * 3.1415927f),
                    0.82f, 0.68f, 1.00f, 0.58f * eNose, -0.02f);
        }
        // The inner band has the same length and taper at 55% of the outer width. It is almost
        // black, its alpha equals eNose, and it sits at z 0.
        for (int i = 0; i < SEGMENTS; i++) {
            float t0 = i / (float) SEGMENTS;
            float t1 = (i + 1) / (float) SEGMENTS;
            band(vc, m, -halfL + length * t0, -halfL + length * t1,
                    span * 0.55f * Mth.m_14031_(t0 * 3.1415927f),
                    span * 0.55f * Mth.m_14031_(t1 * 3.1415927f),
                    0.02f, 0.00f, 0.05f, 1.00f * eNose, 0.00f);
        }

        pose.m_85849_();
    }

    /**
     * Emits one segment from x0 to x1, with half-widths w0 and w1 mirrored about y=0, as two quads
     * that list the same four corners in opposite orders, so the strip has a face in each winding.
     * Every vertex gets UV 0,0, the fixed overlay and light constants and a +z normal, so only r,
     * g, b and a set its look.
     */
    private static void band(VertexConsumer vc, Matrix4f m,
                             float x0, float x1,
                             float w0, float w1,
                             float r, float g, float b,
                             float a,
                             float z) {
        vc.m_252986_(m, x0, -w0, z).m_85950_(r, g, b, a).m_7421_(0f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(LightTexture.f_173040_).m_5601_(0f, 0f, 1f).m_5752_();
        vc.m_252986_(m, x1, -w1, z).m_85950_(r, g, b, a).m_7421_(0f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(LightTexture.f_173040_).m_5601_(0f, 0f, 1f).m_5752_();
        vc.m_252986_(m, x1, w1, z).m_85950_(r, g, b, a).m_7421_(0f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(LightTexture.f_173040_).m_5601_(0f, 0f, 1f).m_5752_();
        vc.m_252986_(m, x0, w0, z).m_85950_(r, g, b, a).m_7421_(0f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(LightTexture.f_173040_).m_5601_(0f, 0f, 1f).m_5752_();
        vc.m_252986_(m, x0, w0, z).m_85950_(r, g, b, a).m_7421_(0f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(LightTexture.f_173040_).m_5601_(0f, 0f, 1f).m_5752_();
        vc.m_252986_(m, x1, w1, z).m_85950_(r, g, b, a).m_7421_(0f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(LightTexture.f_173040_).m_5601_(0f, 0f, 1f).m_5752_();
        vc.m_252986_(m, x1, -w1, z).m_85950_(r, g, b, a).m_7421_(0f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(LightTexture.f_173040_).m_5601_(0f, 0f, 1f).m_5752_();
        vc.m_252986_(m, x0, -w0, z).m_85950_(r, g, b, a).m_7421_(0f, 0f).m_86008_(OverlayTexture.f_118083_).m_85969_(LightTexture.f_173040_).m_5601_(0f, 0f, 1f).m_5752_();
    }
}
