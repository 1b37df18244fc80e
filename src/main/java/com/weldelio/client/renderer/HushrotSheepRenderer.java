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
    public static final float EON_SCALE175 = 0.67F;

    /**
     * Texture used by the phase shell render type.
     */
    private static final ResourceLocation EON_PHASE175 = new ResourceLocation(
            "echo_of_nothingness", "textures/entity/eon_phase171.png");

    /**
     * This flag is cleared in every finally block, so a pass that throws never leaves it set for
     * the next entity.
     */
    private boolean eonShell175 = false;

    /**
     * Packed light of the entity currently being rendered, reused by the phase shell pass.
     */
    private int eonLightNow = 0;

    public HushrotSheepRenderer(EntityRendererProvider.Context eonCtx175) {
        super(eonCtx175, new HushrotSheepModel());
        // The shadow radius is not affected by the 0.67 pose scale applied at render time.
        this.f_114477_ = 0.35F;
    }

    @Override
    public net.minecraft.client.renderer.RenderType getRenderType(
            HushrotSheep eonA175,
            net.minecraft.resources.ResourceLocation eonTex175,
            net.minecraft.client.renderer.MultiBufferSource eonBs175,
            float eonPt175) {
        // A new render type for the phase texture is built on each call.
        if (eonShell175) {
            return net.minecraft.client.renderer.RenderType.m_234338_(EON_PHASE175);
        }
        return super.getRenderType(eonA175, eonTex175, eonBs175, eonPt175);
    }

    @Override
    public void m_7392_(HushrotSheep eonE175,
                        float          eonYaw175,
                        float          eonPt175,
                        com.mojang.blaze3d.vertex.PoseStack  eonPs,
                        net.minecraft.client.renderer.MultiBufferSource eonBuf175,
                        int            eonLight175) {
        // The outer try guarantees that the flag and the tint are reset even when the body or
        // shell pass throws.
        try {
            eonLightNow = eonLight175;
            eonPs.m_85836_();
            // This inner finally pops the scaled pose even if super throws, so the stack stays
            // balanced before the outer catch swallows the error.
            try {
                eonPs.m_85841_(EON_SCALE175, EON_SCALE175, EON_SCALE175);

                super.m_7392_(eonE175, eonYaw175, eonPt175, eonPs,
                        eonBuf175, eonLight175);
                // Phase shell, drawn inside the same scaled pose.
                if (eonE175.getPhaseInvulnTicksRemaining() > 0) {
                    // The shell is drawn before the pop, so it inherits the 0.67 scale. Combined
                    // with its own 1.06, it ends up at 0.67 × 1.06 ≈ 0.71.
                    eonPhase175(eonE175, eonYaw175, eonPt175, eonPs, eonBuf175);
                }
            } finally {
                eonPs.m_85849_();
            }
        } catch (Throwable eonSheepFail) {
            // Render failures are swallowed so they don't propagate out of the frame.
            return;
        } finally {
            // Always reset the shell flag and the global shader tint.
            eonShell175 = false;
            // This finally block runs even after the return in the catch block.
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    /**
     * Phase shell pass around the just-rendered body, slightly scaled up.
     */
    private void eonPhase175(HushrotSheep eonE175,
                             float          eonYaw175,
                             float          eonPt175,
                             com.mojang.blaze3d.vertex.PoseStack  eonPs,
                             net.minecraft.client.renderer.MultiBufferSource eonBuf175) {
        // The shell's own pose is always closed in the finally block, so the caller's pop still
        // matches its own push.
        eonPs.m_85836_();
        try {
            // Scaling by 1.06 pushes the shell just outside the body surface.
            eonPs.m_85841_(1.06F, 1.06F, 1.06F);
            eonShell175 = true;
            super.m_7392_(eonE175, eonYaw175, eonPt175, eonPs, eonBuf175, eonLightNow);
            eonShell175 = false;
            net.minecraft.client.renderer.RenderType eonRt =
                    net.minecraft.client.renderer.RenderType.m_234338_(EON_PHASE175);
            if (eonBuf175 instanceof net.minecraft.client.renderer.MultiBufferSource.BufferSource) {
                ((net.minecraft.client.renderer.MultiBufferSource.BufferSource) eonBuf175).m_109912_(eonRt);
            }
        } catch (Throwable eonSheepShellFail) {
            // A failing shell pass is swallowed; the body has already been drawn.
            return;
        } finally {
            // The reset is repeated here so the shell leaves clean state even when it is called on
            // its own.
            eonShell175 = false;
            com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            eonPs.m_85849_();
        }
    }

}
