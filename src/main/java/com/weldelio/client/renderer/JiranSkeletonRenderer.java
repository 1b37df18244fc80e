/*
 * Draws the skeleton through GeckoLib at RENDER_SCALE on all three axes, and skips it entirely
 * when EonConcealClient.hideFromLocal says so. While the entity has phase-invulnerability ticks
 * left, m_7392_ runs a second super draw with translucentPass set, and getRenderType reads that
 * flag to swap in PHASE_GLOW_TYPE for that pass only. The glow type is then passed to m_109912_
 * under a shader colour with GLOW_ALPHA, and the colour is set back to opaque white.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.EonConcealClient;
import com.weldelio.client.model.JiranSkeletonModel;
import com.weldelio.entity.JiranSkeleton;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * GeckoLib EntityRenderer for the Jiran Skeleton.
 *
 * Renders the model at a reduced scale with a scaled shadow and, while
 * phase-invulnerable, adds a translucent ghost-texture pass.
 */
public class JiranSkeletonRenderer extends GeoEntityRenderer<JiranSkeleton> {
    private static final ResourceLocation GLOW_TEXTURE =
            new ResourceLocation("echo_of_nothingness", "textures/entity/jiran_skeleton_ghost.png");
    /**
     * Built once from GLOW_TEXTURE and shared by getRenderType and the m_109912_ call, so both
     * name the same render type.
     */
    private static final RenderType PHASE_GLOW_TYPE =
            RenderType.m_234338_(GLOW_TEXTURE);
    private static final float GLOW_ALPHA = 0.850F;
    private static final float RENDER_SCALE = 0.800f;
    private static final boolean FLIP_180 = false;

    /**
     * Shared state between m_7392_ and getRenderType; it is true only for the duration of the
     * second super call.
     */
    private boolean translucentPass = false;

    public JiranSkeletonRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new JiranSkeletonModel());
        this.f_114477_ = 0.4F; // scaled shadow
    }

    @Override
    public RenderType getRenderType(JiranSkeleton animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        // Outside the glow pass the model's normal render type is returned unchanged.
        if (translucentPass) {
            return PHASE_GLOW_TYPE;
        }
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }

    @Override
    public void m_7392_(
            JiranSkeleton entity,
            float entityYaw,
            float partialTicks,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight) {
        // Returns before any pose stack call, so nothing is pushed that would need popping.
        if (EonConcealClient.hideFromLocal(entity)) return;
        poseStack.m_85836_();
        float s = RENDER_SCALE;
        poseStack.m_85841_(s, s, s);
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        poseStack.m_85849_();

        // A count above zero triggers the extra pass; at zero or below only the base model is
        // drawn.
        if (entity.getPhaseInvulnTicksRemaining() > 0) {
            poseStack.m_85836_();
            poseStack.m_85841_(s, s, s);
            translucentPass = true;
            super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
            // Cleared right after the call, or every later getRenderType call would keep returning
            // the glow type.
            translucentPass = false;
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, GLOW_ALPHA);
            // m_109912_ is only reached when buffer is a MultiBufferSource.BufferSource; other
            // buffer sources skip it.
            if (buffer instanceof MultiBufferSource.BufferSource bs) {
                bs.m_109912_(PHASE_GLOW_TYPE);
            }
            // Resetting to 1 on every channel keeps later draws from being tinted with GLOW_ALPHA.
            RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
            poseStack.m_85849_();
        }
    }
}
