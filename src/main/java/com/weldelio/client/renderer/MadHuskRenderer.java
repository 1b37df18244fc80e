/*
 * Renders MadHusk through the glow renderer at 0.7 scale. While the entity has
 * phase-invulnerability ticks left, it draws a second copy that is a little larger and lower,
 * using the PH texture. The shell field switches getRenderType to PH only for that second pass,
 * and finally blocks reset it along with the shader colour.
 */
package com.weldelio.client.renderer;

import com.weldelio.entity.MadHusk;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class MadHuskRenderer extends com.weldelio.client.renderer.EonVoidGlowGeoRenderer<MadHusk> {

    public static final String EON_C181_MHR = "EONC177MHR";
    public static final String EON_C181_PH  = "EONC177PH";
    public static final String EON_C181_LOW = "EONC177LOW";

    public static final float EON_SCALE = 0.7f;

    private static final net.minecraft.resources.ResourceLocation PH =
            new net.minecraft.resources.ResourceLocation("echo_of_nothingness","textures/entity/eon_phase_husk.png");

    public MadHuskRenderer(EntityRendererProvider.Context context) {
        super(context, new com.weldelio.client.model.MadHuskModel());
        this.f_114477_ = 0.35f;
    }

    /**
     * True only while phase calls the parent render; every exit path sets it back to false.
     */
    private boolean shell = false;

    @Override
    public RenderType getRenderType(MadHusk animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        if (shell) return RenderType.m_234338_(PH);
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }

    @Override
    public void m_7392_(MadHusk entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Any throwable from either pass is dropped, and the outer finally still resets shell and
        // the shader colour.
        try {
            poseStack.m_85836_();
            try {
                poseStack.m_85841_(EON_SCALE, EON_SCALE, EON_SCALE);
                super.m_7392_(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
                if (entity.getPhaseInvulnTicksRemaining() > 0) {
                    phase(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
                }
            } finally {
                poseStack.m_85849_();
            }
        } catch (Throwable ignored) {
        } finally {
            shell = false;
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
    }

    /**
     * Runs inside the outer 0.7 scale, so the shell ends up 0.7 × 1.06 = 0.742 of model size. Its
     * offset of -0.16 is also in units already scaled by 0.7, giving -0.112.
     */
    private void phase(MadHusk entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();
        try {
            poseStack.m_85837_(0.0D, -0.16D, 0.0D);
            poseStack.m_85841_(1.06f, 1.06f, 1.06f);
            shell = true;
            super.m_7392_(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
            shell = false;
            RenderType rt = RenderType.m_234338_(PH);
            // Submits the PH batch right after the shell pass, when the buffer source allows it.
            if (bufferSource instanceof MultiBufferSource.BufferSource bufferSource1) bufferSource1.m_109912_(rt);
        } catch (Throwable ignored) {
        } finally {
            shell = false;
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            poseStack.m_85849_();
        }
    }
}
