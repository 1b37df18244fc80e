/*
 * Draws EnderHerald at 0.8 scale in three steps: an afterimage trail of past positions, then the
 * normal model, then a shell while it is phase-invulnerable. The trail and the shell reuse the
 * base render with translucentPass set, so getRenderType returns GHOST_RENDER_TYPE, and
 * flushGhostBatch then draws that batch at a chosen alpha. The trail and the model sit inside the
 * EonConcealClient hide pair, and the shell is skipped when the herald is hidden.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.EonConcealClient;
import com.weldelio.client.EonGlowGate;
import com.weldelio.client.model.EnderHeraldModel;
import com.weldelio.entity.EnderHerald;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

// EnderHerald client renderer + glow.
// Phase glow: translucent-pass shell
public class EnderHeraldRenderer extends EonVoidGlowGeoRenderer<EnderHerald> {

    private static final ResourceLocation GHOST_TEXTURE =
            new ResourceLocation("echo_of_nothingness", "textures/entity/ender_herald_ghost.png");
    private static final RenderType GHOST_RENDER_TYPE = RenderType.m_234338_(GHOST_TEXTURE);

    /**
     * Alphas for the ghost batch: a trail sample starts at 0.85 × 0.55 ≈ 0.47 and fades, while the
     * shell uses a flat 0.6.
     */
    private static final float GHOST_MAX_ALPHA = 0.85f;
    private static final float GLOW_ALPHA = 0.6f;
    private static final float RENDER_SCALE = 0.8f;
    private static final boolean FLIP_180 = false;

    /**
     * Set only around the trail and shell base renders and cleared right after each, so the normal
     * model keeps its usual render type.
     */
    private boolean translucentPass = false;

    public EnderHeraldRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new EnderHeraldModel());
        this.f_114477_ = 0.4F;
    }

    @Override
    public RenderType getRenderType(EnderHerald animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        if (translucentPass) return GHOST_RENDER_TYPE;
        return super.getRenderType(animatable, texture, bufferSource, partialTick);
    }

    @Override
    public void m_7392_(EnderHerald entity, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        final boolean eonHide = EonConcealClient.hideFromLocal(entity);
        if (eonHide) {
            poseStack.m_85836_();
            poseStack.m_85841_(0.0001F, 0.0001F, 0.0001F);
        }
        // The trail is drawn before the main model and inside the hide pair, so hiding the herald
        // also collapses its afterimages.
        renderGhostTrail(entity, partialTicks, poseStack, buffer, packedLight);

        poseStack.m_85836_();
        // The 0.8 scale has its own m_85836_/m_85849_ pair, nested inside the hide pair when that
        // pair is present. Both pairs close before the shell is drawn.
        poseStack.m_85841_(RENDER_SCALE, RENDER_SCALE, RENDER_SCALE);
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        if (eonHide) poseStack.m_85849_();
        poseStack.m_85849_();

        if (!eonHide) renderPhaseGlow(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * Changes only the alpha, then flushes the ghost batch at once, so each trail sample and the
     * shell each get their own alpha. The batch is flushed only when buffer is a BufferSource, and
     * the shader colour is always reset to white.
     */
    private void flushGhostBatch(MultiBufferSource buffer, float alpha) {
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
        if (buffer instanceof MultiBufferSource.BufferSource bs) {
            bs.m_109912_(GHOST_RENDER_TYPE);
        }
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    /** Afterimage trail, alpha fading over 10 game ticks. */
    private void renderGhostTrail(EnderHerald entity, float partialTicks,
                                  PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        List<EnderHerald.GhostSample> trail = entity.getClientGhostTrail();
        if (trail.isEmpty()) return;

        // camX, camY and camZ are the reference point for the trail: each sample is moved by its
        // own position minus this one, at this partial tick.
        long gameTime = entity.m_9236_().m_46467_();
        double camX = Mth.m_14139_(partialTicks, entity.f_19790_, entity.m_20185_());
        double camY = Mth.m_14139_(partialTicks, entity.f_19791_, entity.m_20186_());
        double camZ = Mth.m_14139_(partialTicks, entity.f_19792_, entity.m_20189_());

        for (EnderHerald.GhostSample sample : trail) {
            // age is the elapsed time divided by 10 ticks, so 0 is a fresh sample and 1 is ten
            // ticks old. Samples newer than now or older than ten ticks are skipped.
            float age = (gameTime - sample.time + partialTicks) / 10.0f;
            if (age < 0f || age > 1f) continue;

            // Alpha starts at about 0.4675 and falls linearly. Samples at or below 0.12 are
            // dropped, which happens from an age of about 0.743 (roughly 7.4 ticks), so the
            // visible trail is shorter than ten ticks.
            float alpha = (1f - age) * GHOST_MAX_ALPHA * 0.55f;
            if (alpha <= 0.12f) continue;

            poseStack.m_85836_();
            poseStack.m_85837_(sample.x - camX, sample.y - camY, sample.z - camZ);
            poseStack.m_85841_(RENDER_SCALE, RENDER_SCALE, RENDER_SCALE);

            translucentPass = true;
            // The trail copy uses the yaw from m_146908_ rather than the entityYaw argument. It is
            // flushed right away so its alpha is not shared with the next sample.
            super.m_7392_(entity, entity.m_146908_(), partialTicks, poseStack, buffer, packedLight);
            translucentPass = false;
            flushGhostBatch(buffer, alpha);
            poseStack.m_85849_();
        }
    }

    /**
     * Draws the shell only while the herald is phase-invulnerable, at the same 0.8 scale as the
     * main model and a flat alpha of 0.6.
     */
    private void renderPhaseGlow(EnderHerald entity, float entityYaw, float partialTicks,
                                 PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (!entity.isPhaseInvulnerable()) return;
        // No shell while EonGlowGate.glowing reports true. This pass runs after the hide pushes
        // are popped, so the caller skips it while the herald is hidden.
        if (EonGlowGate.glowing(entity)) return;

        poseStack.m_85836_();
        poseStack.m_85841_(RENDER_SCALE, RENDER_SCALE, RENDER_SCALE);

        translucentPass = true;
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        translucentPass = false;

        flushGhostBatch(buffer, GLOW_ALPHA);
        poseStack.m_85849_();
    }
}
