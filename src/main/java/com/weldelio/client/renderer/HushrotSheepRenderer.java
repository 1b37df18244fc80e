package com.weldelio.client.renderer;

import com.weldelio.client.model.HushrotSheepModel;
import com.weldelio.entity.HushrotSheep;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Hushrot sheep renderer. Draws the body at a reduced pose scale and adds a
 * phase shell pass while the sheep is phase-invulnerable.
 */
public class HushrotSheepRenderer extends EonVoidGlowGeoRenderer<HushrotSheep> {

    public static final String EON_C175_REND = "EONC177SHEEPREND";

    /**
     * Pose scale applied around the body pass.
     */
    public static final float EON_SCALE = 0.67F;

    /**
     * Texture used by the phase shell render type.
     */
    private static final ResourceLocation EON_PHASE = new ResourceLocation(
            "echo_of_nothingness", "textures/entity/eon_phase171.png");

    /**
     * This flag is cleared in every finally block, so a pass that throws never leaves it set for
     * the next entity.
     */
    private boolean eonShell = false;

    public HushrotSheepRenderer(EntityRendererProvider.Context eonCtx175) {
        super(eonCtx175, new HushrotSheepModel());
        // The shadow radius is not affected by the 0.67 pose scale applied at render time.
        this.f_114477_ = 0.35F;
    }

    @Override
    public net.minecraft.client.renderer.RenderType getRenderType(
            HushrotSheep eonA,
            net.minecraft.resources.ResourceLocation eonTex,
            net.minecraft.client.renderer.MultiBufferSource eonBs,
            float eonPt) {
        // A new render type for the phase texture is built on each call.
        if (eonShell) {
            return net.minecraft.client.renderer.RenderType.m_234338_(EON_PHASE);
        }
        return super.getRenderType(eonA, eonTex, eonBs, eonPt);
    }

    @Override
    public void m_7392_(HushrotSheep eonE175,
                        float          eonYaw,
                        float          eonPt,
                        com.mojang.blaze3d.vertex.PoseStack  eonPs,
                        net.minecraft.client.renderer.MultiBufferSource eonBuf,
                        int            eonLight) {
        // The outer try guarantees that the flag and the tint are reset even when the body or
        // shell pass throws.
        try {
            eonPs.m_85836_();
            // This inner finally pops the scaled pose even if super throws, so the stack stays
            // balanced before the outer catch swallows the error.
            try {
                eonPs.m_85841_(EON_SCALE, EON_SCALE, EON_SCALE);

                super.m_7392_(eonE175, eonYaw, eonPt, eonPs,
                        eonBuf, eonLight);
                // Phase shell, drawn inside the same scaled pose.
                if (eonE175.getPhaseInvulnTicksRemaining() > 0) {
                    // The shell is drawn before the pop, so it inherits the 0.67 scale. Combined
                    // with its own 1.06, it ends up at 0.67 × 1.06 ≈ 0.71.
                    eonPhase(eonE175, eonYaw, eonPt, eonPs, eonBuf, eonLight);
                }
            } finally {
                eonPs.m_85849_();
            }
        } catch (Throwable eonSheepFail) {
            // Render failures are swallowed so they don't propagate out of the frame.
            return;
        } finally {
            // Always reset the shell flag and the global shader tint.
            eonShell = false;
            // This finally block runs even after the return in the catch block.
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    /**
     * Phase shell pass around the just-rendered body, slightly scaled up.
     */
    private void eonPhase(HushrotSheep eonE175,
                             float          eonYaw,
                             float          eonPt,
                             com.mojang.blaze3d.vertex.PoseStack  eonPs,
                             net.minecraft.client.renderer.MultiBufferSource eonBuf,
                             int            eonLight) {
        // The shell's own pose is always closed in the finally block, so the caller's pop still
        // matches its own push.
        eonPs.m_85836_();
        try {
            // Scaling by 1.06 pushes the shell just outside the body surface.
            eonPs.m_85841_(1.06F, 1.06F, 1.06F);
            eonShell = true;
            super.m_7392_(eonE175, eonYaw, eonPt, eonPs, eonBuf, eonLight);
            eonShell = false;
            net.minecraft.client.renderer.RenderType eonRt =
                    net.minecraft.client.renderer.RenderType.m_234338_(EON_PHASE);
            if (eonBuf instanceof net.minecraft.client.renderer.MultiBufferSource.BufferSource) {
                ((net.minecraft.client.renderer.MultiBufferSource.BufferSource) eonBuf).m_109912_(eonRt);
            }
        } catch (Throwable eonSheepShellFail) {
            // A failing shell pass is swallowed; the body has already been drawn.
            return;
        } finally {
            // The reset is repeated here so the shell leaves clean state even when it is called on
            // its own.
            eonShell = false;
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            eonPs.m_85849_();
        }
    }

}
