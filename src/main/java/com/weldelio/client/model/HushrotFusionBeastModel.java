/*
 * Tells GeckoLib which geometry, texture and animation to use for HushrotFusionBeast. The renderer
 * queries the three getters, and each returns a single static location regardless of the instance.
 */
package com.weldelio.client.model;

import com.weldelio.entity.HushrotFusionBeast;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * 异兽改造形 GeckoLib 模型声明。
 */
public class HushrotFusionBeastModel extends GeoModel<HushrotFusionBeast> {

    /**
     * Geometry and animation paths here omit the entity subfolder, while the texture sits under
     * textures/entity/. Each path must match the asset tree exactly.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("echo_of_nothingness",
            "geo/hushrot_fusion_beast.geo.json");

    private static final ResourceLocation TEXTURE = new ResourceLocation("echo_of_nothingness",
            "textures/entity/hushrot_fusion_beast.png");

    private static final ResourceLocation ANIMATION = new ResourceLocation("echo_of_nothingness",
            "animations/hushrot_fusion_beast.animation.json");

    @Override
    public ResourceLocation getModelResource(HushrotFusionBeast animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(HushrotFusionBeast animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(HushrotFusionBeast animatable) {
        // The instance is ignored, so every fusion beast shares this animation file.
        return ANIMATION;
    }
}
