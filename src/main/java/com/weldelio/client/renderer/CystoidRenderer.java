/*
 * Renders Cystoid through EonVoidGlowGeoRenderer with CystoidModel and f_114477_ 0.2, and
 * collapses the model whenever EonConcealClient.hideFromLocal says to hide it from the local
 * player.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.EonConcealClient;
import com.weldelio.client.model.CystoidModel;
import com.weldelio.entity.Cystoid;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class CystoidRenderer extends EonVoidGlowGeoRenderer<Cystoid> {

    public CystoidRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new CystoidModel());
        this.f_114477_ = 0.2F;
    }

    @Override
    public void m_7392_(Cystoid animatable, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Shrink to near-zero size when hidden from the local player
        final boolean eonHide = EonConcealClient.hideFromLocal(animatable);
        // The collapse adds an m_85836_/m_85849_ pair around the base render, so the 0.0001 factor
        // applies only to this entity and is removed before returning. The two eonHide checks must
        // stay in step.
        if (eonHide) {
            poseStack.m_85836_();
            poseStack.m_85841_(0.0001F, 0.0001F, 0.0001F);
        }
        super.m_7392_(animatable, entityYaw, partialTick, poseStack, buffer, packedLight);
        if (eonHide) poseStack.m_85849_();
    }
}
