/*
 * Draws CytokinesisStalk normally and, while it is phase-invulnerable and not hidden, draws it a
 * second time as a purple shell. The instance flag translucentPass makes getRenderType return the
 * white-texture GLOW_TYPE only during that second pass. m_7392_ sets the flag around the extra
 * base call, then flushes GLOW_TYPE under a temporary shader colour.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.EonConcealClient;
import com.weldelio.client.EonGlowGate;
import com.weldelio.client.model.CytokinesisStalkModel;
import com.weldelio.entity.CytokinesisStalk;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Renderer with a tinted translucent shell pass while phase-invulnerable.
 */
public class CytokinesisStalkRenderer extends EonVoidGlowGeoRenderer<CytokinesisStalk> {

    private static final ResourceLocation GLOW_TEXTURE =
            new ResourceLocation("textures/misc/white.png");
    private static final RenderType GLOW_TYPE = RenderType.m_234338_(GLOW_TEXTURE);
    /**
     * This is the shell tint, applied as the shader colour while GLOW_TYPE is flushed: strong
     * purple at 25% alpha.
     */
    private static final float GLOW_R = 0.65f;
    private static final float GLOW_G = 0.15f;
    private static final float GLOW_B = 1.00f;
    private static final float GLOW_A = 0.25f;

    /**
     * Shared between m_7392_ and getRenderType. It is true only during the shell's base render
     * call and must be cleared right after, or normal renders would also get GLOW_TYPE.
     */
    private boolean translucentPass = false;

    public CytokinesisStalkRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new CytokinesisStalkModel());
        this.f_114477_ = 0.4F;
    }

    @Override
    public RenderType getRenderType(CytokinesisStalk animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        if (translucentPass) {
            return GLOW_TYPE;
        }
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }

    @Override
    public void m_7392_(CytokinesisStalk entity, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        final boolean eonHide = EonConcealClient.hideFromLocal(entity);
        if (eonHide) {
            poseStack.m_85836_();
            poseStack.m_85841_(0.0001F, 0.0001F, 0.0001F);
        }
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        if (eonHide) poseStack.m_85849_();

        // A hidden entity never gets the shell, because the shell is drawn after the hide pair is
        // closed and would otherwise appear at full size.
        if (eonHide || !entity.isPhaseInvulnerable()) {
            return;
        }
        // No shell is drawn while EonGlowGate.glowing reports true for this entity.
        if (EonGlowGate.glowing(entity)) return;

        poseStack.m_85836_();
        translucentPass = true;
        // This second base render sends its geometry to GLOW_TYPE because translucentPass is set.
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        translucentPass = false;

        // The tint is set just before the GLOW_TYPE batch is flushed, and the flush happens only
        // when buffer is a BufferSource. The colour is reset to white afterwards so later draws
        // are not tinted.
        RenderSystem.setShaderColor(GLOW_R, GLOW_G, GLOW_B, GLOW_A);
        if (buffer instanceof MultiBufferSource.BufferSource bs) {
            bs.m_109912_(GLOW_TYPE);
        }
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        poseStack.m_85849_();
    }
}
