/*
 * Draws the mite through the shared glow renderer at 0.6 of model size. While EonConcealClient
 * hides it from the local player, a 1.0E-4 factor sits outside that scale.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.EonConcealClient;
import com.weldelio.client.model.VoidMiteModel;
import com.weldelio.entity.VoidMite;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class VoidMiteRenderer extends EonVoidGlowGeoRenderer<VoidMite> {

    public VoidMiteRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new VoidMiteModel());
        this.f_114477_ = 0.15F; // 阴影较小
    }


    // ====================== 渲染参数（集中管理） ======================
    /* 视觉缩放：整体缩放模型，hitbox 不受影响。 */
    private static final float RENDER_SCALE = 0.6f;

    /* 朝向修正开关（当前未使用）。 */
    private static final boolean FLIP_180 = false;
    
    @Override
    public void m_7392_(VoidMite entity, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // 对本地玩家隐藏时缩到近零
        boolean eonHide = EonConcealClient.hideFromLocal(entity);
        if (eonHide) { poseStack.m_85836_(); poseStack.m_85841_(1.0E-4f, 1.0E-4f, 1.0E-4f); }
        // 施加渲染缩放后走父类渲染
        poseStack.m_85836_();
        // Nested inside the conceal entry when one is open, so the factors multiply: a hidden mite
        // renders at 0.6 × 1.0E-4.
        poseStack.m_85841_(RENDER_SCALE, RENDER_SCALE, RENDER_SCALE);
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        // One closing per opening: two m_85849_ calls when hidden, one when visible. Changing
        // either conditional without the other would leave the pose stack unbalanced.
        if (eonHide) { poseStack.m_85849_(); }
        poseStack.m_85849_();
    }

}
