/*
 * Renders the horsefly through the shared glow renderer. While the entity reports phase
 * invulnerability and EonGlowGate does not mark it glowing, it draws the entity a second time with
 * translucentPass set, so that getRenderType returns GLOW_TYPE. That type is then flushed under a
 * purple shader color. The translucentPass field is the only link between the draw override and
 * getRenderType.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.EonConcealClient;
import com.weldelio.client.EonGlowGate;
import com.weldelio.client.model.VoidHorseflyModel;
import com.weldelio.entity.VoidHorsefly;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class VoidHorseflyRenderer extends EonVoidGlowGeoRenderer<VoidHorsefly> {
    private static final ResourceLocation GLOW_TEXTURE =
            new ResourceLocation("textures/misc/white.png");
    /**
     * Created once: getRenderType returns this instance and the flush below passes the same one,
     * so both refer to one batch.
     */
    private static final RenderType GLOW_TYPE = RenderType.m_234338_(GLOW_TEXTURE);

    // 相位无敌时叠加的紫色发光颜色
    private static final float GLOW_R = 0.65f;
    private static final float GLOW_G = 0.15f;
    private static final float GLOW_B = 1.0f;
    private static final float GLOW_A = 0.25f;

    /**
     * Read by getRenderType. The finally clears it even if the second draw throws, so a failure
     * cannot leave later draws on GLOW_TYPE.
     */
    private boolean translucentPass = false;

    public VoidHorseflyRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new VoidHorseflyModel());
        this.f_114477_ = 0.25F;
    }

    @Override
    public RenderType getRenderType(VoidHorsefly animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        if (this.translucentPass) {
            return GLOW_TYPE;
        }
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void m_7392_(VoidHorsefly entity, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // 对本地玩家隐藏时缩到近零
        boolean eonHide = EonConcealClient.hideFromLocal(entity);
        if (eonHide) {
            poseStack.m_85836_();
            poseStack.m_85841_(1.0E-4F, 1.0E-4F, 1.0E-4F);
        }
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        if (eonHide) {
            poseStack.m_85849_();
        }

        if (!entity.isPhaseInvulnerable()) {
            return;
        }
        // No overlay when EonGlowGate.glowing is true for this entity.
        if (EonGlowGate.glowing(entity)) {
            return;
        }

        // The conceal factor from the first draw was closed by the earlier m_85849_, so it has to
        // be applied again inside this new entry.
        poseStack.m_85836_();
        if (eonHide) {
            poseStack.m_85841_(1.0E-4F, 1.0E-4F, 1.0E-4F);
        }
        this.translucentPass = true;
        try {
            super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        } finally {
            this.translucentPass = false;
        }
        // The purple color is in force only for this flush and goes back to opaque white straight
        // after. When buffer is not a BufferSource, nothing is flushed here and the color is only
        // set and reset.
        RenderSystem.setShaderColor(GLOW_R, GLOW_G, GLOW_B, GLOW_A);
        if (buffer instanceof MultiBufferSource.BufferSource) {
            ((MultiBufferSource.BufferSource) buffer).m_109912_(GLOW_TYPE);
        }
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        poseStack.m_85849_();
    }
}
