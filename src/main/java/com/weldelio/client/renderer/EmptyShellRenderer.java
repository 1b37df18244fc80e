/*
 * Renders EmptyShellZombie with EmptyShellModel and f_114477_ 0.55, turned 180 degrees about an
 * axis and enlarged by a factor of 1.1. When EonConcealClient hides it from the local player, it
 * is also collapsed to 0.0001.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.EonConcealClient;
import com.weldelio.client.model.EmptyShellModel;
import com.weldelio.entity.EmptyShellZombie;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

/** 
 * Renders the model rotated 180 degrees and scaled up.
 */
public class EmptyShellRenderer extends EonVoidGlowGeoRenderer<EmptyShellZombie> {

    public EmptyShellRenderer(EntityRendererProvider.Context context) {
        super(context, new EmptyShellModel());
        this.f_114477_ = 0.55F;
    }

    @Override
    public void m_7392_(EmptyShellZombie animatable, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        final boolean eonHide = EonConcealClient.hideFromLocal(animatable);
        if (eonHide) {
            poseStack.m_85836_();
            poseStack.m_85841_(0.0001F, 0.0001F, 0.0001F);
        }
        // When hidden, the method makes two m_85836_ calls and two m_85849_ calls, otherwise one
        // of each, so the stack depth on return matches the depth on entry.
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        poseStack.m_85841_(1.1f, 1.1f, 1.1f); // Scale up 10%
        super.m_7392_(animatable, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        if (eonHide) poseStack.m_85849_();
        poseStack.m_85849_();
    }
}
