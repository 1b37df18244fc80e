package com.weldelio.client.renderer;

import com.weldelio.client.EonConcealClient;
import com.weldelio.client.EonGlowGate;
import com.weldelio.client.model.GiantJiranCreeperModel;
import com.weldelio.entity.GiantJiranCreeper;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Renderer of the giant creeper: model inflated to 1.05x, plus a blinking translucent
 * glow pass while fusing, dying or phase-invulnerable.
 */
public class GiantJiranCreeperRenderer extends EonVoidGlowGeoRenderer<GiantJiranCreeper> {

    public static final String EONM319_ALPHA = "EONM319ALPHA";

    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("textures/misc/white.png");
    private static final RenderType GLOW_TYPE = RenderType.m_234338_(GLOW_TEXTURE);

    private static final float FUSE_R = 0.62f;
    private static final float FUSE_G = 0.15f;
    private static final float FUSE_B = 1.0f;
    private static final float FUSE_A = 0.30f;
    private static final float DEATH_R = 0.55f;
    private static final float DEATH_G = 0.08f;
    private static final float DEATH_B = 1.0f;
    private static final float DEATH_A = 0.36f;

    // per-instance render state (single render thread)
    private boolean translucentPass = false;
    /**
     * Starts as the fuse colour and is overwritten before every glow flush.
     */
    private float glowR = FUSE_R, glowG = FUSE_G, glowB = FUSE_B, glowA = FUSE_A;

    public GiantJiranCreeperRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new GiantJiranCreeperModel());
        this.f_114477_ = 0.6f;
    }

    @Override
    public RenderType getRenderType(GiantJiranCreeper animatable, ResourceLocation texture,
            MultiBufferSource bufferSource, float partialTick) {
        if (translucentPass) return GLOW_TYPE; // glow pass
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }

    @Override
    public void m_7392_(GiantJiranCreeper entity, float entityYaw, float partialTicks,
            PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        // single guaranteed pop in finally keeps the pose stack balanced on every path
        poseStack.m_85836_();
        try {
        // The 1.05x scale stays in effect for both the main and the glow pass until the finally.
        poseStack.m_85841_(1.05f, 1.05f, 1.05f); // mesh inflate
        // hidden from the local player: draw at near-zero scale
        boolean eonHide = EonConcealClient.hideFromLocal(entity);
        if (eonHide) {
            // This nests inside the 1.05x scale, so a hidden creeper's main pass is drawn at 1.05
            // * 0.0001. The glow pass below is skipped.
            poseStack.m_85836_();
            poseStack.m_85841_(0.0001f, 0.0001f, 0.0001f);
        }
        // main pass
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        if (eonHide) poseStack.m_85849_();
        // glow blinks every 4 ticks
        boolean flick = (entity.f_19797_ / 4) % 2 == 0;
        boolean fuse = entity.eonFuse() && flick;
        boolean death = entity.eonDeath() && flick;
        // phase glow is suppressed while EonGlowGate reports the entity as glowing
        boolean phase = entity.isPhaseInvulnerable()
                && !EonGlowGate.glowing(entity);
        // The phase glow ignores flick, so it stays lit while fuse and death blink. Returning here
        // still runs the finally.
        if (eonHide || !(fuse || death || phase)) return;
        // death colour takes priority; fuse and phase share the fuse colour
        if (death) { glowR = DEATH_R; glowG = DEATH_G; glowB = DEATH_B; glowA = DEATH_A; }
        // The two assignments are mutually exclusive, and a phase-only glow uses the fuse colour.
        if (!death) { glowR = FUSE_R; glowG = FUSE_G; glowB = FUSE_B; glowA = FUSE_A; }
        poseStack.m_85836_();
        // This makes getRenderType return GLOW_TYPE for this second super call only; it is cleared
        // before the flush.
        translucentPass = true;
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        translucentPass = false;
        // The shader colour is set only for the explicit GLOW_TYPE flush, then reset to white.
        RenderSystem.setShaderColor(glowR, glowG, glowB, glowA);
        if (buffer instanceof MultiBufferSource.BufferSource bs) {
            bs.m_109912_(GLOW_TYPE);
        }
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        // Closes the glow-pass entry; the finally closes the outer one.
        poseStack.m_85849_();
        } finally {
            poseStack.m_85849_();
        }
    }
}
