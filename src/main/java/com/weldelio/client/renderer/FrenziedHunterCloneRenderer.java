package com.weldelio.client.renderer;

import com.weldelio.client.model.FrenziedHunterCloneModel;
import com.weldelio.entity.FrenziedHunterClone;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renderer ghost-клона охотника (EONM316). Та же модель/текстура что у охотника,
 * но рисуется полупрозрачным «ghost»-проходом с альфой EONM316_CLONE_ALPHA,
 * full-bright. При EONM316_CLONE_ON=false используется прежний тип рендера.
 */
public class FrenziedHunterCloneRenderer extends GeoEntityRenderer<FrenziedHunterClone> {

    public static final String EONM316_CRENDERER = "EONM316CRENDERER";
    public static final String EONM316_CLONE = "EONM316CLONE";

    // kill-switch for the ghost pass
    public static boolean EONM316_CLONE_ON = true;
    // ghost alpha
    public static float EONM316_CLONE_ALPHA = 0.30f;

    public static final float MODEL_SCALE = 0.75f;
    private static final ResourceLocation TEX =
            new ResourceLocation("echo_of_nothingness", "textures/entity/frenzied_hunter.png");
    private static final ResourceLocation WHITE =
            new ResourceLocation("textures/misc/white.png");
    private static final RenderType LEGACY_TYPE = RenderType.m_234338_(WHITE);

    /**
     * Filled lazily by ghostType() and stays null until the first ghost render.
     */
    private static RenderType ghostType = null;

    public FrenziedHunterCloneRenderer(EntityRendererProvider.Context c) {
        super(c, new FrenziedHunterCloneModel());
        // Set to zero here, while the hunter renderer uses 0.75.
        this.f_114477_ = 0.0f; // shadowRadius
    }

    @Override
    public ResourceLocation m_5478_(FrenziedHunterClone entity) { return TEX; }

    @Override
    protected void applyRotations(FrenziedHunterClone entity, com.mojang.blaze3d.vertex.PoseStack poseStack,
                                  float ageInTicks, float rotYaw, float partialTick) {
        // рендерим по client-interp'd face-yaw клона вместо body-yaw
        float eonYaw = rotYaw;
        // The incoming rotYaw is discarded; the clone's own interpolated face yaw replaces it.
        eonYaw = entity.eonFaceYaw(partialTick);
        super.applyRotations(entity, poseStack, ageInTicks, eonYaw, partialTick);
    }

    /**
     * Builds the ghost type on the first call and caches it. If construction throws, LEGACY_TYPE
     * is cached instead, and because the field is then non-null there is no retry.
     */
    private static RenderType ghostType() {
        if (ghostType == null) {
            try {
                ghostType = RenderType.m_234338_(TEX);
            } catch (Throwable ignored) {
                ghostType = LEGACY_TYPE;
            }
        }
        return ghostType;
    }

    /** Ghost RenderType when the ghost pass is on, the legacy type otherwise. */
    @Override
    public RenderType getRenderType(FrenziedHunterClone entity, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        // Uses the same expression as the flush in m_7392_, so the type handed to GeckoLib is the
        // one whose bucket gets flushed.
        return EONM316_CLONE_ON ? ghostType() : LEGACY_TYPE;
    }

    /** EONM316: scaled, full-bright render, then flushes the ghost bucket. */
    @Override
    public void m_7392_(FrenziedHunterClone entity, float entityYaw, float partialTick,
                        com.mojang.blaze3d.vertex.PoseStack poseStack, MultiBufferSource buffer,
                        int packedLight) {
        poseStack.m_85836_();
        // The scale covers everything drawn inside the super call and is closed by the m_85849_
        // call right after it.
        poseStack.m_85841_(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
        // full-bright рендер
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, LightTexture.f_173040_);
        poseStack.m_85849_();
        // flush призрачный bucket
        if (buffer instanceof MultiBufferSource.BufferSource mapmakerBuffers) {
            // Only a BufferSource can be flushed here; any other MultiBufferSource leaves the
            // bucket to its owner.
            mapmakerBuffers.m_109912_(EONM316_CLONE_ON ? ghostType() : LEGACY_TYPE);
        }
    }

    /** EONM316: рисует каждую кость в ghost-типе, full-bright, с альфой EONM316_CLONE_ALPHA. */
    @Override
    public void renderRecursively(PoseStack poseStack, FrenziedHunterClone entity, GeoBone bone,
                                  RenderType renderType, MultiBufferSource bufferSource,
                                  VertexConsumer buffer, boolean isReRender, float partialTick,
                                  int packedLight, int packedOverlay, float red, float green,
                                  float blue, float alpha) {
        if (EONM316_CLONE_ON) {
            RenderType gt = ghostType();
            // Ignores the incoming type, buffer, light and colour. Each bone takes a consumer from
            // bufferSource for the ghost type, with a white tint, full-bright light and
            // alpha EONM316_CLONE_ALPHA, e.g. 0.30.
            super.renderRecursively(poseStack, entity, bone, gt, bufferSource, bufferSource.m_6299_(gt),
                    isReRender, partialTick, LightTexture.f_173040_, packedOverlay, 1f, 1f, 1f,
                    EONM316_CLONE_ALPHA);
            return;
        }
        // With the kill-switch off, bones render with exactly the arguments GeckoLib passed in.
        super.renderRecursively(poseStack, entity, bone, renderType, bufferSource, buffer,
                isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }

    public ResourceLocation getTextureLocation(GeoAnimatable animatable) {
        // Unchecked cast: passing anything other than a FrenziedHunterClone throws
        // ClassCastException.
        return m_5478_((FrenziedHunterClone) animatable);
    }
}
