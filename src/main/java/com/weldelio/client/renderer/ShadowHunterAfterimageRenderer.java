/*
 * Draws a short-lived afterimage as a GeckoLib model at 0.55 scale, tinted a fixed purple whose
 * alpha fades over 12 steps of afterAge. m_7392_ stops drawing once that fade is used up.
 * Otherwise it shakes and rotates the model, then hands it to the GeckoLib renderer at full light.
 */
package com.weldelio.client.renderer;

import com.weldelio.client.model.ShadowHunterAfterimageModel;
import com.weldelio.entity.ShadowHunterAfterimage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class ShadowHunterAfterimageRenderer extends GeoEntityRenderer<ShadowHunterAfterimage> {

    public ShadowHunterAfterimageRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new ShadowHunterAfterimageModel());
        this.withScale(0.55F);
    }

    @Override
    public RenderType getRenderType(ShadowHunterAfterimage anim, ResourceLocation tex,
                                    MultiBufferSource source, float partialTick) {
        return RenderType.m_110473_(tex);
    }

    @Override
    public Color getRenderColor(ShadowHunterAfterimage anim, float partialTick, int packedLight) {
        // Alpha is 15 percent of 255 times fade, with fade floored at 0.05: age 0 gives 38 and age
        // 6 gives 19.
        float fade = 1.0F - anim.afterAge() / 12.0F;
        if (fade < 0.05F) fade = 0.05F;
        int alpha = (int) (0.15F * 255F * fade);
        return Color.ofRGBA(158, 71, 217, alpha);
    }

    @Override
    public void m_7392_(ShadowHunterAfterimage anim, float entityYaw, float partialTick,
                       PoseStack pose, MultiBufferSource source, int packedLight) {
        int age = anim.afterAge();
        float fade = 1.0F - age / 12.0F;
        // At age 12 or later the fade is 0 or below, so nothing is drawn.
        if (fade <= 0.02F) return;

        // Shake offsets of at most 0.055, 0.045 and 0.055, taken from sines and a cosine of age
        // plus m_19879_ at different rates.
        float jHip = (float) Math.sin((age + anim.m_19879_()) * 2.1D) * 0.055F;
        float jVih = (float) Math.cos((age + anim.m_19879_()) * 1.7D) * 0.045F;
        float jHip2 = (float) Math.sin((age + anim.m_19879_()) * 2.6D) * 0.055F;

        // The push and pop bracket the shake and rotation, so neither carries over to later
        // rendering.
        pose.m_85836_();
        pose.m_252880_(jHip, jVih, jHip2);
        // The rotation is applied here, which is why 0 goes in as the yaw argument below.
        pose.m_252781_(Axis.f_252436_.m_252977_(-anim.m_5675_(partialTick)));

        // Full light whatever the world light.
        super.m_7392_(anim, 0.0F, partialTick, pose, source, LightTexture.f_173040_);
        pose.m_85849_();
    }
}
