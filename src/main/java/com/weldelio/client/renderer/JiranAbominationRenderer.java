/*
 * Draws the abomination through the shared base renderer. When EonConcealClient says the entity
 * should be hidden from the local player, the model is shrunk to near nothing. When it is visible,
 * phase-invulnerable and not already marked by EonGlowGate, a second pass with translucentPass set
 * makes getRenderType return GLOW_TYPE, and that batch is flushed under a purple tint.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.model.JiranAbominationModel;
import com.weldelio.entity.JiranAbomination;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Jiran Abomination renderer. Can be hidden from the local player and adds a
 * void-purple glow pass while phase-invulnerable.
 */
public class JiranAbominationRenderer extends EonVoidGlowGeoRenderer<JiranAbomination> {

    public static final String EONM319_ALPHA = "EONM319ALPHA";

    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation(
            "textures/misc/white.png");
    private static final RenderType GLOW_TYPE = RenderType.m_234338_(GLOW_TEXTURE);
    private static final float GLOW_R = 0.65F;

    private static final float GLOW_G = 0.15F;

    private static final float GLOW_B = 1.0F;

    private static final float GLOW_A = 0.125F;

    private boolean translucentPass = false;

    public JiranAbominationRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new JiranAbominationModel());
        this.f_114477_ = 0.9F;  // bigger shadow
    }

    @Override
    public RenderType getRenderType(JiranAbomination animatable,
            ResourceLocation texture, MultiBufferSource bufferSource,
            float partialTick) {
        // The flag is true only around the second super call, so the body pass keeps the parent's
        // render type.
        if (this.translucentPass) return GLOW_TYPE;
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }

    @Override
    public void m_7392_(JiranAbomination entity, float entityYaw,
            float partialTicks, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        // Hidden from the local player: render at a near-zero scale so the pose stack stays balanced.
        final boolean eonHide = com.weldelio.client.EonConcealClient.hideFromLocal(entity);
        // A scale of 1.0E-4 shrinks a one-block model to a ten-thousandth of a block. This
        // m_85836_ is matched by the conditional m_85849_ after the body pass.
        if (eonHide) { poseStack.m_85836_(); poseStack.m_85841_(1.0E-4F, 1.0E-4F, 1.0E-4F); }
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        if (eonHide) poseStack.m_85849_();
        // A hidden entity gets no glow either, because the glow pass runs without the near-zero
        // scale and would be drawn at full size.
        if (eonHide || !entity.isPhaseInvulnerable()) return;
        // Skip the glow pass when the glow gate reports the entity as glowing.
        if (com.weldelio.client.EonGlowGate.glowing(entity)) return;

        // This pairs with the m_85849_ at the end of the method, and no transform is applied in
        // between.
        poseStack.m_85836_();

        this.translucentPass = true;
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        this.translucentPass = false;

        // The tint is set just before GLOW_TYPE is flushed so the buffered glow vertices are drawn
        // with it. It is then reset to white for later draws.
        RenderSystem.setShaderColor(0.65F, 0.15F, 1.0F, 0.125F);
        if (buffer instanceof MultiBufferSource.BufferSource bs) {
            bs.m_109912_(GLOW_TYPE);
        }
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        poseStack.m_85849_();
    }
}
