/*
 * Draws an EonEcho through GeckoLib with one of two textures chosen by eonKind205, tinted with a
 * translucent shader color that fades out over the first ten counts of f_19797_. The texture
 * lookup feeds both the model texture and the render type, and the render method sets the tint
 * before passing the draw to the GeckoLib renderer.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.model.EonEchoModel;
import com.weldelio.entity.EonEcho;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class EonEchoRenderer extends GeoEntityRenderer<EonEcho> {
    public static final String EON_C205_ECHOR = "EONC177ECHOR";

    private static final ResourceLocation T_ORB = new ResourceLocation("echo_of_nothingness", "textures/entity/void_orb_glow205.png");
    private static final ResourceLocation T_GUARD = new ResourceLocation("echo_of_nothingness", "textures/entity/eon_iron_guard_glow205.png");

    public EonEchoRenderer(EntityRendererProvider.Context c) { super(c, new EonEchoModel()); this.f_114477_ = 0f; }

    /**
     * Kind 1 selects the guard texture; every other value falls back to the orb.
     */
    @Override public ResourceLocation m_5478_(EonEcho e) { return e.eonKind205() == 1 ? T_GUARD : T_ORB; }
    @Override public RenderType getRenderType(EonEcho animatable, ResourceLocation tex, MultiBufferSource bufferSource, float partialTick) { return RenderType.m_110473_(this.m_5478_(animatable)); }

    /**
     * The shader color is global state, so the finally block puts it back to opaque white on every
     * exit, including the early return.
     */
    @Override public void m_7392_(EonEcho entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        try {
            // Alpha is 0.38 at count 0, 0.19 at 5 and 0.038 at 9; from 10 on fade is 0, so the
            // 0.02 cutoff skips drawing.
            float fade = 1.0F - Math.min(10, entity.f_19797_) / 10.0F; float alpha = 0.38F * fade; if (alpha <= 0.02F) return;
            if (entity.eonKind205() == 1) RenderSystem.setShaderColor(0.55F, 0.28F, 0.90F, alpha); else RenderSystem.setShaderColor(0.74F, 0.52F, 1.0F, alpha);
            // Rendered at full brightness
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, LightTexture.f_173040_);
        } catch (Throwable ignored) { } finally { RenderSystem.setShaderColor(1,1,1,1); }
    }
}
