package com.weldelio.client.renderer;

import com.weldelio.client.model.FrenziedHunterModel;
import com.weldelio.entity.FrenziedHunter;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffects;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

/**
 * Renderer Свирепого Охотника. Рисует модель в масштабе MODEL_SCALE; во время
 * фазы неуязвимости (EONM305) сбрасывает полупрозрачный бакет рамки FRAME_TYPE.
 */
public class FrenziedHunterRenderer extends EonVoidGlowGeoRenderer<FrenziedHunter> {

    public static final String EONM319_ALPHA = "EONM319ALPHA";
    public static final String EONM318_ALPHA = "EONM318ALPHA";
    public static final String EONM305_RENDERER = "EONM305RENDERER";
    public static final String EONM305_FRAME = "EONM305FRAME";
    public static final String EONM305_NOWAVE = "EONM305NOWAVE";

    // уменьшенный масштаб модели
    public static final float MODEL_SCALE = 0.75f;

    // EONM305: цвет/альфа рамки фазы неуязвимости
    public static final float FRAME_R = 0.62f;
    public static final float FRAME_G = 0.18f;
    public static final float FRAME_B = 0.95f;
    /**
     * Worked value: 0.55 * 0.25 = 0.1375 alpha.
     */
    public static final float FRAME_A = 0.55f * 0.25f;

    private static final ResourceLocation TEX =
            new ResourceLocation("echo_of_nothingness", "textures/entity/frenzied_hunter.png");
    private static final ResourceLocation WHITE =
            new ResourceLocation("textures/misc/white.png");
    private static final RenderType FRAME_TYPE = RenderType.m_234338_(WHITE);

    // true while bones are drawn as the tinted frame
    private boolean framePass = false;

    public FrenziedHunterRenderer(EntityRendererProvider.Context c) {
        super(c, new FrenziedHunterModel());
        // Reuses MODEL_SCALE, 0.75, as the value of this field.
        this.f_114477_ = MODEL_SCALE;
    }

    @Override
    public ResourceLocation m_5478_(FrenziedHunter entity) { return TEX; }

    /**
     * Scaled render; while phase-invulnerable and not invisible, flushes the frame bucket.
     */
    @Override
    public void m_7392_(FrenziedHunter entity, float entityYaw, float partialTick,
                        com.mojang.blaze3d.vertex.PoseStack poseStack, MultiBufferSource buffer,
                        int packedLight) {
        poseStack.m_85836_();
        poseStack.m_85841_(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
        // The main pass is scaled by 0.75 and closed right after, so the frame block starts from
        // the caller's pose.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        poseStack.m_85849_();
        // EONM305: phase-lock frame (FRAME_TYPE)
        boolean frame = false;
        // The frame needs remaining phase-invulnerability ticks and the absence of the
        // MobEffects.f_19609_ effect; either one failing skips the whole frame block.
        frame = entity.getPhaseInvulnTicksRemaining() > 0
                && !entity.m_21023_(net.minecraft.world.effect.MobEffects.f_19609_);
        if (frame) {
            poseStack.m_85836_();
            poseStack.m_85841_(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
            framePass = true;
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
            framePass = false;
            poseStack.m_85849_();
            // flush the translucent frame bucket
            if (buffer instanceof MultiBufferSource.BufferSource mapmakerBuffers) {
                // Only a BufferSource can be flushed here; any other buffer leaves FRAME_TYPE to
                // its owner.
                mapmakerBuffers.m_109912_(FRAME_TYPE);
            }
        }
    }

    /**
     * During the frame pass, bones are drawn full-bright in FRAME_TYPE with the frame tint.
     */
    @Override
    public void renderRecursively(PoseStack poseStack, FrenziedHunter entity, GeoBone bone,
                                  RenderType renderType, MultiBufferSource bufferSource,
                                  VertexConsumer buffer, boolean isReRender, float partialTick,
                                  int packedLight, int packedOverlay, float red, float green,
                                  float blue, float alpha) {
        // While framePass is set, the incoming type, buffer, light and colour are replaced. Bones
        // get a FRAME_TYPE consumer, full-bright light and the tint (0.62, 0.18, 0.95) at alpha
        // 0.1375.
        if (framePass) {
            super.renderRecursively(poseStack, entity, bone, FRAME_TYPE, bufferSource,
                    bufferSource.m_6299_(FRAME_TYPE), isReRender, partialTick,
                    LightTexture.f_173040_, packedOverlay, FRAME_R, FRAME_G, FRAME_B, FRAME_A);
            return;
        }
        // Outside the frame pass, bones render with the arguments GeckoLib passed in.
        super.renderRecursively(poseStack, entity, bone, renderType, bufferSource, buffer,
                isReRender, partialTick, packedLight, packedOverlay, red, green, blue,
                alpha);
    }

    public ResourceLocation getTextureLocation(GeoAnimatable animatable) {
        // Unchecked cast: passing anything other than a FrenziedHunter throws ClassCastException.
        return m_5478_((FrenziedHunter) animatable);
    }
}
