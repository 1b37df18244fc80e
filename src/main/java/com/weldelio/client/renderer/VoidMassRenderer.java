/*
 * Draws the void mass through the shared glow renderer unchanged, except that while
 * EonConcealClient hides it from the local player, the super call runs inside an extra pose entry
 * with a 1.0E-4 factor on each axis.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.EonConcealClient;
import com.weldelio.client.model.VoidMassModel;
import com.weldelio.entity.VoidMass;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class VoidMassRenderer extends EonVoidGlowGeoRenderer<VoidMass> {
    public VoidMassRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new VoidMassModel());
        this.f_114477_ = 0.35F;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void m_7392_(VoidMass animatable, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        // The flag is read twice, to open and to close the entry, so both checks see the same
        // value and the entries stay balanced.
        boolean eonR507Inv = false;
        // 对本地玩家隐藏时缩到近零
        eonR507Inv = EonConcealClient.hideFromLocal(animatable);
        if (eonR507Inv) {
            poseStack.m_85836_();
            poseStack.m_85841_(1.0e-4F, 1.0e-4F, 1.0e-4F);
        }
        super.m_7392_(animatable, entityYaw, partialTick, poseStack, buffer, packedLight);
        if (eonR507Inv) {
            poseStack.m_85849_();
        }
    }
}
