/*
 * Draws the shadow hunter in two passes each frame. The body pass tints the model purple while
 * phase invulnerability ticks remain and turns any bone whose name contains 头 toward the look
 * direction. A second pass at full brightness redraws every bone with only the glow texture.
 * m_7392_ sets the eonGlow flag and renderRecursively reads it to pick the pass. The flag is
 * cleared in finally, so a failed glow pass cannot leave later frames drawing only the glow layer.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.model.ShadowHunterModel;
import com.weldelio.entity.ShadowHunter;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.object.Color;

/**
 * GeckoLib 实体渲染器：阶段无敌时染紫，并叠加自发光层
 */
public class ShadowHunterRenderer extends EonVoidGlowGeoRenderer<ShadowHunter> {
    private static final ResourceLocation GLOW_TEX = new ResourceLocation("echo_of_nothingness", "textures/entity/shadow_hunter_glow.png");
    /**
     * The glow render type is built once and used both to draw the glow pass and to flush it
     * afterwards.
     */
    private static final RenderType GLOW_TYPE = RenderType.m_110488_(GLOW_TEX);
    /**
     * True only during the second super.m_7392_ call; renderRecursively checks it for every bone.
     */
    private boolean eonGlow = false;

    public ShadowHunterRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new ShadowHunterModel());
        this.withScale(0.55F);
    }


    /** 阶段无敌期间染紫，否则白色 */
    @Override
    public Color getRenderColor(ShadowHunter e, float partialTick, int packedLight) {
        // Any positive remaining tick count selects the purple tint (226, 96, 255); zero or less
        // gives white.
        if (e.getPhaseInvulnTicksRemaining() > 0) return Color.ofRGB(226, 96, 255); // 紫色
        return Color.ofRGB(255, 255, 255);
    }

    @Override
    public void renderRecursively(PoseStack ps, ShadowHunter e, GeoBone bone, RenderType rt, MultiBufferSource b, VertexConsumer vc,
                                  boolean re, float pt, int li, int ov, float r, float g, float bl, float a) {
        String n = null;
        n = bone.getName();

        // 发光通道：只画自发光层。
        if (eonGlow) {
            // The render type and colour passed in are replaced with GLOW_TYPE, its own buffer and
            // white at full opacity, so the glow never takes the purple tint.
            super.renderRecursively(ps, e, bone, GLOW_TYPE, b, b.m_6299_(GLOW_TYPE), re, pt, li, ov, 1.0F, 1.0F, 1.0F, 1.0F);
            return;
        }

        // 头部跟随视线转向，限制在 ±55°
        if (n != null && n.contains("头")) {
            // Wraps the difference of the two yaws into -180..180, so 350 and 10 give -20 rather
            // than 340.
            float d = Mth.m_14177_(e.f_20885_ - e.f_20883_);
            // A difference of 80 is clamped to 55, which becomes about 0.96 radians.
            d = Mth.m_14036_(d, -55F, 55F);
            bone.setRotY(d * (float) (Math.PI / 180.0));
        }

        super.renderRecursively(ps, e, bone, rt, b, vc, re, pt, li, ov, r, g, bl, a);
    }

    @Override
    public void m_7392_(ShadowHunter e, float yaw, float pt, PoseStack ps, MultiBufferSource buf, int light) {
        eonGlow = false;
        super.m_7392_(e, yaw, pt, ps, buf, light);
        // Flush the body pass, then render the glow layer at full brightness.
        try {
            if (buf instanceof MultiBufferSource.BufferSource bodyBuffers) {
                // Drawing the body's batched vertices first puts them on screen before the glow
                // quads that are layered over them.
                RenderType body = this.getRenderType(e, m_5478_(e), buf, pt);
                if (body != null) bodyBuffers.m_109912_(body);
            }
            eonGlow = true;
            // Full-bright light is full block light and full sky light, so world lighting does not dim the
            // glow.
            super.m_7392_(e, yaw, pt, ps, buf, LightTexture.f_173040_);
            if (buf instanceof MultiBufferSource.BufferSource glowBuffers) {
                glowBuffers.m_109912_(GLOW_TYPE);
            }
        } catch (Throwable ignored) {
            // Glow is cosmetic; failures in the glow pass are ignored.
        } finally {
            // Reset on every exit path, including a swallowed exception, so the next frame starts
            // with the body pass.
            eonGlow = false;
        }
    }
}
