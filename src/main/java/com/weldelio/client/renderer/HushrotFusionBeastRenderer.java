/*
 * Draws the fusion beast with its own model at 0.85 scale, then adds a glow pass when the entity
 * reports phase invulnerability and EonGlowGate does not already mark it as glowing. The glow pass
 * redraws the model with translucentPass set, so getRenderType returns GLOW_TYPE, and that batch
 * is then flushed under a purple shader tint. translucentPass is the state shared between m_7392_
 * and getRenderType, and it is true only during that second call.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.EonGlowGate;
import com.weldelio.client.model.HushrotFusionBeastModel;
import com.weldelio.combat.VoidCreature;
import com.weldelio.entity.HushrotFusionBeast;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/**
 * Hushrot Fusion Beast renderer. Dedicated model, scaled 0.85×, with a
 * void-purple glow pass while the beast is phase-invulnerable.
 */
public class HushrotFusionBeastRenderer extends EonVoidGlowGeoRenderer<HushrotFusionBeast> {

    /**
     * Every entity gets this texture in the echo_of_nothingness namespace, through both m_5478_
     * and getTextureLocation.
     */
    private static final ResourceLocation TEX = new ResourceLocation(
            "echo_of_nothingness", "textures/entity/hushrot_fusion_beast.png");
    public static final String EONM319_ALPHA = "EONM319ALPHA";
    public static final String EONM253_BEASTR = "EONM253BEASTR";
    public static final String EONM269_FRAME = "EONM269FRAME";
    /**
     * No namespace is given here, so ResourceLocation falls back to its default minecraft
     * namespace.
     */
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("textures/misc/white.png");
    private static final RenderType GLOW_TYPE = RenderType.m_234338_(GLOW_TEXTURE);
    /**
     * This is the shader tint used while the glow batch is flushed: high red and blue, low green,
     * at one-eighth alpha.
     */
    private static final float GLOW_R = 0.65F;

    private static final float GLOW_G = 0.15F;

    private static final float GLOW_B = 1.0F;

    private static final float GLOW_A = 0.125F;

    private boolean translucentPass = false;

    public HushrotFusionBeastRenderer(EntityRendererProvider.Context c) {
        super(c, new HushrotFusionBeastModel());
        this.f_114477_ = 0.85F; // shadow radius
        this.withScale(0.85F);
    }

    @Override public ResourceLocation m_5478_(HushrotFusionBeast e) { return TEX; }

    @Override
    public RenderType getRenderType(HushrotFusionBeast animatable,
            ResourceLocation texture, MultiBufferSource bufferSource,
            float partialTick) {
        // The flag is set only around the second super call in m_7392_, so the body pass keeps the
        // parent's render type.
        if (this.translucentPass) return GLOW_TYPE;
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }

    @Override
    public void m_7392_(HushrotFusionBeast entity, float entityYaw,
            float partialTicks, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        // The body pass always runs first, so the glow is layered over a body that has already
        // been drawn.
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        // Void-purple glow only while phase-invulnerable and not already glowing via the glow gate.
        boolean glow = false;
        // If the cast to VoidCreature or either check throws, glow stays false and the glow
        // pass is skipped instead of breaking the frame.
        try { glow = ((VoidCreature) entity).isPhaseInvulnerable() && !EonGlowGate.glowing(entity); } catch (Throwable ignored) {}
        if (!glow) return;

        // This pairs with the m_85849_ at the end of the method. No transform is applied in
        // between, so the glow pass uses the same pose as the body.
        poseStack.m_85836_();

        // The flag is cleared right after the call so that later renders through this renderer get
        // their normal render type back.
        this.translucentPass = true;
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        this.translucentPass = false;

        // The tint is set before the flush so the buffered glow vertices are drawn with it. When
        // buffer is not a BufferSource, no flush happens here, and the tint is reset before that
        // batch is drawn.
        RenderSystem.setShaderColor(GLOW_R, GLOW_G, GLOW_B, GLOW_A);
        if (buffer instanceof MultiBufferSource.BufferSource bs) {
            bs.m_109912_(GLOW_TYPE);
        }
        // The tint is reset to white so that later draws are not tinted.
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        poseStack.m_85849_();
    }

    public ResourceLocation getTextureLocation(GeoAnimatable animatable) {
        // The cast throws ClassCastException for any animatable that is not a HushrotFusionBeast.
        return m_5478_((HushrotFusionBeast) animatable);
    }

}
