/*
 * Draws the hunter skeleton at 0.6 scale through the shared base renderer. When it is
 * phase-invulnerable and not hidden from the local player, eonGlowPass redraws it with
 * translucentPass set. getRenderType then builds a translucent type from the passed texture, and
 * that batch is flushed under a purple tint. The finally block in eonGlowPass resets the flag and
 * the shader color.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.model.JiranHunterSkeletonModel;
import com.weldelio.entity.JiranHunterSkeleton;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class JiranHunterSkeletonRenderer extends EonVoidGlowGeoRenderer<JiranHunterSkeleton> {

    public static final String EON_C52_TAG = "EONC177JARTAG";

    /**
     * Pose scale applied around the body and glow passes.
     */
    private static final float RENDER_SCALE = 0.6F;
    public static final String EON_C53_SCALE_MARK = "EONC177SCALE060";

    /**
     * These form a purple tint at 0.55 alpha, used only while the glow batch is flushed.
     */
    private static final float GLOW_R = 0.62F;
    private static final float GLOW_G = 0.18F;
    private static final float GLOW_B = 1.0F;
    private static final float GLOW_ALPHA = 0.55F;
    private boolean translucentPass = false;

    public JiranHunterSkeletonRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new JiranHunterSkeletonModel());
        this.f_114477_ = 0.36F;
    }

    @Override
    public RenderType getRenderType(JiranHunterSkeleton animatable,
            ResourceLocation texture, MultiBufferSource bufferSource,
            float partialTick) {
        // The render type is built from the texture the parent passes in, not from a fixed overlay
        // texture.
        if (this.translucentPass) return RenderType.m_234338_(texture);
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }

    @Override
    public void m_7392_(JiranHunterSkeleton entity, float entityYaw,
            float partialTicks, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        // Hidden from the local player: render at a near-zero scale so the pose stack stays balanced.
        final boolean eonHide = com.weldelio.client.EonConcealClient.hideFromLocal(entity);
        if (eonHide) { poseStack.m_85836_(); poseStack.m_85841_(1.0E-4F, 1.0E-4F, 1.0E-4F); }
        poseStack.m_85836_();
        poseStack.m_85841_(RENDER_SCALE, RENDER_SCALE, RENDER_SCALE);
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        if (eonHide) poseStack.m_85849_();
        // The hide entry and the body-scale entry each get their own m_85849_. Both are popped
        // before the glow pass, which applies RENDER_SCALE again itself.
        poseStack.m_85849_();

        // Glow pass only while phase-invulnerable and not hidden.
        if (!eonHide && entity.getPhaseInvulnTicksRemaining() > 0) {
            this.eonGlowPass(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        }
    }

    private void eonGlowPass(JiranHunterSkeleton entity, float entityYaw,
            float partialTicks, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        try {
            poseStack.m_85836_();
            poseStack.m_85841_(RENDER_SCALE, RENDER_SCALE, RENDER_SCALE);
            this.translucentPass = true;
            super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
            this.translucentPass = false;
            // The flush selects the batch by this render type, so it relies on m_5478_ naming the
            // same texture the glow pass drew with.
            RenderType glow = RenderType.m_234338_(this.m_5478_(entity));
            // The tint is set just before the flush so the glow vertices are drawn with it. The
            // finally block resets it to white.
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(GLOW_R, GLOW_G, GLOW_B, GLOW_ALPHA);
            if (buffer instanceof MultiBufferSource.BufferSource bs) {
                bs.m_109912_(glow);
            }
            // This balances the m_85836_ at the start of the try block.
            poseStack.m_85849_();
        } catch (Throwable eonHunterGlowFail) {
            // A failing glow pass is swallowed; the body has already been drawn.
            return;
        } finally {
            // Always reset the pass flag and the global shader tint for the next renderer.
            this.translucentPass = false;
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        }
    }

}
