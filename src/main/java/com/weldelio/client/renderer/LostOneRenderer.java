package com.weldelio.client.renderer;

import com.weldelio.EonFx;
import com.weldelio.client.EonConcealClient;
import com.weldelio.client.model.LostOneModel;
import com.weldelio.entity.LostOne;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * EoN visual system
 * - Renders the real model scaled down, plus semi-transparent "woven slices (loom layers)" as an overlay:
 *   More slices / more transparent for higher levels, same texture and animation, only slightly "scaled up".
 * - Plus a "phase prescience" glow (translucent model pass with a tinted shader color) when invulnerable.
 * - GL state (shader color, depth, culling) is reset before rendering and after each extra pass.
 */
public class LostOneRenderer extends GeoEntityRenderer<LostOne> {

    public static final String EON_C124_REND = "EONC177REND";

    /**
     * The whole entity draws at 0.7. The overlay and glow passes scale from this same base so they
     * line up with it.
     */
    private static final float RENDER_SCALE = 0.7f;

    /**
     * While true, getRenderType returns the translucent type for the same texture.
     */
    private boolean translucentPass = false;

/**
 * True during overlay passes, so only the main pass draws a name tag.
 */
private boolean skipNameTag = false;

    // Glow tint
    private static final float GLOW_R = 0.62f;
    private static final float GLOW_G = 0.18f;
    private static final float GLOW_B = 1.00f;
    private static final float GLOW_ALPHA = 0.35f;

    /** True while rendering our extra overlay/glow pass (used for disabling some layers). */
    public boolean eonExtraPass = false;

    public LostOneRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new LostOneModel());
        this.f_114477_ = 0.42000002f;
        addRenderLayer(new LostOneSwordLayer(this));
        addRenderLayer(new LostOneBowLayer(this));
    }

    @Override
    public RenderType getRenderType(LostOne animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        if (translucentPass) return RenderType.m_234338_(texture);
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }

@Override
    public void m_7392_(LostOne entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Skip entities the local client conceals.
        if (EonConcealClient.hideFromLocal(entity)) return;

        // Ensure per-frame GL state is clean.
        this.translucentPass = false;
        this.eonExtraPass = false;
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        // Avoid cross-mod/GL state leakage into GeckoLib entity renders.
        this.translucentPass = false;
        this.eonExtraPass = false;
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();

        // The scale is kept between push and pop, so the glow and overlay passes start unscaled
        // and apply their own scale.
        poseStack.m_85836_();
        poseStack.m_85841_(RENDER_SCALE, RENDER_SCALE, RENDER_SCALE);

        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);

        poseStack.m_85849_();

        // The glow draws only while phase-invulnerability ticks remain.
        boolean invuln = entity.getPhaseInvulnTicksRemaining() > 0;

        if (invuln) {
            glowPass(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        }

        overlayPass(entity, entityYaw, partialTicks, poseStack, buffer);

        // Reset pass flags.
        this.translucentPass = false;
        this.eonExtraPass = false;
    }

@Override
    protected void m_7649_(LostOne entity, Component displayName, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Overlay passes do not render name tags (they are scaled/offset for visual purposes).
        if (skipNameTag) return;

        // Read the current Y scale of the pose so the name tag can be kept at a stable size.
        float despam = 1.0f;
        try {
            despam = poseStack.m_85850_().m_252922_().m11();
        } catch (Throwable ignored) {
            despam = 1.0f;
        }

        // If scale was increased, shrink name tag back. If decreased, scale up.
        float nameScale = 1.0f;
        // Rescales only when the Y entry is above 0.05 and more than 0.02 away from 1. For
        // example, 0.7 gives a name scale of about 1.43. Values near zero are left alone to avoid
        // huge tags.
        if (despam > 0.05f && Math.abs(despam - 1.0f) > 0.02f) {
            nameScale = 1.0f / despam;
        }

        poseStack.m_85836_();
        if (nameScale != 1.0f) {
            poseStack.m_85841_(nameScale, nameScale, nameScale);
        }

        // Shift name tag upwards.
        poseStack.m_85837_(0.0, 0.5, 0.0);

        super.m_7649_(entity, displayName, poseStack, buffer, packedLight);

        poseStack.m_85849_();
    }

    private void overlayPass(LostOne entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer) {
        // Skipped when the shell effect is disabled.
        if (!com.weldelio.EonFx.EON_FX_SHELL) return;
        try {
            boolean prevSkipTag = skipNameTag;
            skipNameTag = true;
            int L = entity.eonLevelView();
            // Slices by level: below 4 gives 1, 4–5 gives 2, 6–7 gives 3 and 8 or more gives 4.
            int slices = 1;
            if (L >= 8) slices = 4;
            else if (L >= 6) slices = 3;
            else if (L >= 4) slices = 2;

            // NOTE: this is NOT a "solid model copy".
            // We draw the same textured model with RenderType.entityTranslucent(texture) + slight scale+drift
            // to imitate "fog / ghosting" (like a translucent cloud hugging the silhouette).
            float a = 0.20f / (1.0f + 0.35f * (slices - 1));

            // Tick count plus partial tick, so the drift moves smoothly between ticks.
            float t = entity.f_19797_ + partialTicks;
            for (int i = 0; i < slices; i++) {
                // subtle "fog" drift/jitter, phase-shifted per layer
                float jx = 0.010f + 0.012f * i;
                float jy = 0.009f + 0.010f * i;
                float dx = jx * (float) Math.sin(t * 0.55 + i * 1.7);
                float dy = jy * (float) Math.cos(t * 0.73 + i * 2.3);
                // slight "bigger" than base, not by thickness
                float s = RENDER_SCALE * (1.05f + 0.02f * i);

                poseStack.m_85836_();
                poseStack.m_85837_(dx, dy, 0);
                poseStack.m_85841_(s, s, s);

                // The flags are set only around the nested render, so the bow layer skips these
                // passes.
                eonExtraPass = true;
                translucentPass = true;
                // Render the overlay fullbright
                super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, LightTexture.f_173040_);
                translucentPass = false;
                eonExtraPass = false;

                // Flush the buffer so the translucent layer is rendered when using BufferSource
                RenderType rt = RenderType.m_234338_(this.m_5478_(entity));
                // The tint is set just before the flush so it applies to the translucent geometry.
                // finally resets it.
                RenderSystem.setShaderColor(0.80f, 0.76f, 0.88f, a);
                if (buffer instanceof MultiBufferSource.BufferSource bs) {
                    bs.m_109912_(rt);
                }

                poseStack.m_85849_();
            }
            skipNameTag = prevSkipTag;
        } catch (Throwable ignored) {
            // overlay is best-effort only
        } finally {
            // Ensure global state is always restored
            translucentPass = false;
            eonExtraPass = false;
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
    }

    private void glowPass(LostOne entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (!com.weldelio.EonFx.EON_FX_GLOW) return;
        try {
        poseStack.m_85836_();
        // The main pass's scale was popped, so the glow applies RENDER_SCALE again to line up with
        // it.
        poseStack.m_85841_(RENDER_SCALE, RENDER_SCALE, RENDER_SCALE);

        eonExtraPass = true;
        translucentPass = true;
        skipNameTag = true;
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        translucentPass = false;
        eonExtraPass = false;

        RenderType rt = RenderType.m_234338_(this.m_5478_(entity));
        RenderSystem.setShaderColor(GLOW_R, GLOW_G, GLOW_B, GLOW_ALPHA);
        if (buffer instanceof MultiBufferSource.BufferSource bs) {
            bs.m_109912_(rt);
        }
        poseStack.m_85849_();
        } catch (Throwable ignored) {
        } finally {
            translucentPass = false;
            skipNameTag = false;
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
    }
}
