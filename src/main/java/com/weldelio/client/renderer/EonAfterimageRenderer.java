/*
 * Renders EonAfterimage with LostOneModel as a purple, semi-transparent copy, with f_114477_ set
 * to 0. Every draw uses RenderType.m_234338_ of the given texture. The shader colour is set before
 * the base render, and the batch for the entity's texture is flushed while that colour is still
 * active.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.model.LostOneModel;
import com.weldelio.entity.EonAfterimage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class EonAfterimageRenderer extends GeoEntityRenderer<EonAfterimage> {


    public static final String EON_C146_AFTER_RENDER = "EONC177AFTERR";
	public EonAfterimageRenderer(EntityRendererProvider.Context eonCtx) {
        super(eonCtx, (software.bernie.geckolib.model.GeoModel) new LostOneModel());
        this.f_114477_ = 0f;
    }

    @Override
    public RenderType getRenderType(EonAfterimage eonA, ResourceLocation eonTex,
                                    MultiBufferSource eonBuf, float eonPt) {
        return RenderType.m_234338_(eonTex);
    }

    @Override
    public void m_7392_(EonAfterimage entity, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // The finally block resets the shader colour to white even when the base render or the
        // flush throws, so the tint does not carry over to other draws. Any throwable only ends
        // this draw of the afterimage.
        try {
            RenderSystem.setShaderColor(0.45f, 0.10f, 0.72f, 0.45f);
            super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
            if (buffer instanceof MultiBufferSource.BufferSource eonBs) {
                // The flushed type is rebuilt from m_5478_, so it matches what getRenderType
                // produced only when both use the same texture.
                eonBs.m_109912_(RenderType.m_234338_(this.m_5478_(entity)));
            }
        } catch (Throwable e) {
            // Render failures are ignored.
            return;
        } finally {
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
    }
}
