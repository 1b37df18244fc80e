/*
 * Provides fixed GeckoLib asset locations for HushrotPig. The three getters return static
 * constants, so all pigs of this type share one model, one texture and one animation file.
 */
package com.weldelio.client.model;

import com.weldelio.entity.HushrotPig;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * 异变猪模型。
 */
public class HushrotPigModel extends GeoModel<HushrotPig> {

    /**
     * Built once when the class initializes. An invalid character in the namespace or path would
     * throw there rather than at render time.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("echo_of_nothingness",
            "geo/hushrot_pig.geo.json");

    private static final ResourceLocation TEXTURE = new ResourceLocation("echo_of_nothingness",
            "textures/entity/hushrot_pig.png");

    private static final ResourceLocation ANIMATION = new ResourceLocation("echo_of_nothingness",
            "animations/hushrot_pig.animation.json");

    @Override
    public ResourceLocation getModelResource(HushrotPig animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(HushrotPig animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(HushrotPig animatable) {
        // The parameter is unused, so the result never varies by entity.
        return ANIMATION;
    }
}
