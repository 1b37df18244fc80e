/*
 * Draws the void ant at 0.7 scale through the parent glow renderer. While the entity is
 * phase-invulnerable, it draws the ant a second time with GLOW_TYPE, tinted purple through the
 * shader colour. When EonConcealClient says the local player should not see the ant, the pose
 * collapses to near-zero scale and the tinted pass is skipped. The translucentPass field links
 * m_7392_ and getRenderType: it is true only around the second super call, so that call alone
 * picks GLOW_TYPE.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.EonConcealClient;
import com.weldelio.client.EonGlowGate;
import com.weldelio.client.model.VoidAntModel;
import com.weldelio.entity.VoidAnt;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class VoidAntRenderer extends EonVoidGlowGeoRenderer<VoidAnt> {
    private static final float RENDER_SCALE = 0.7F;

    private static final ResourceLocation GLOW_TEXTURE =
            new ResourceLocation("textures/misc/white.png");
    private static final RenderType GLOW_TYPE = RenderType.m_234338_(GLOW_TEXTURE);
    /**
     * Tint for the second pass, applied as the shader colour while the GLOW_TYPE batch is flushed;
     * alpha 0.25 makes it faint.
     */
    private static final float GLOW_R = 0.65F;
    private static final float GLOW_G = 0.15F;
    private static final float GLOW_B = 1.0F;
    private static final float GLOW_A = 0.25F;

    private boolean translucentPass = false;

    public VoidAntRenderer(EntityRendererProvider.Context context) {
        super(context, new VoidAntModel());
        this.f_114477_ = 0.30F;
    }

    @Override
    public RenderType getRenderType(VoidAnt animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        if (translucentPass) return GLOW_TYPE;
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }

    @Override
    public void m_7392_(VoidAnt entity, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        boolean eonHide = EonConcealClient.hideFromLocal(entity);
        // The extra push scales everything after it by 0.0001, so the ant is drawn but shrinks to
        // an invisible point.
        if (eonHide) { poseStack.m_85836_(); poseStack.m_85841_(0.0001F, 0.0001F, 0.0001F); }
        poseStack.m_85836_();
        poseStack.m_85841_(RENDER_SCALE, RENDER_SCALE, RENDER_SCALE);
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        // Pops one of the two hidden-case pushes, so only one push is left for the final pop on
        // either path.
        if (eonHide) { poseStack.m_85849_(); }
        if (entity.isPhaseInvulnerable()) {
            // This early return skips the final pop, so it pops here to keep the stack balanced.
            if (EonGlowGate.glowing(entity)) { poseStack.m_85849_(); return; }
            translucentPass = true;
            // With translucentPass set, getRenderType returns GLOW_TYPE for this call, drawing the
            // same model into the glow batch.
            if (!eonHide) super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
            translucentPass = false;
            RenderSystem.setShaderColor(GLOW_R, GLOW_G, GLOW_B, GLOW_A);
            // The batch is flushed now so the tint set just above applies to it; a buffer that is
            // not a BufferSource is not flushed here.
            if (buffer instanceof MultiBufferSource.BufferSource bs) bs.m_109912_(GLOW_TYPE);
            // Resets the shader colour to white so later draws are not tinted.
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
        poseStack.m_85849_();
    }
}
