/*
 * Points GeckoLib at one fixed geometry, texture and animation for every EonNothingBeing, ignoring
 * the instance passed to each getter.
 */
package com.weldelio.client.model;

import com.weldelio.entity.EonNothingBeing;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib 模型：model.identifier = mod_id:eon_nothing
 * - geo/<path>.geo.json
 * - textures/entity/<path>.png
 * - animations/<path>.animation.json
 *
 */
public class EonNothingModel extends GeoModel<EonNothingBeing> {

    public static final String EONM813_MODEL = "EONM813MODEL";

    /**
     * The geometry and animation files sit directly under geo/ and animations/, while the texture
     * is under textures/entity/, all in the echo_of_nothingness namespace.
     */
    private static final ResourceLocation MODEL =
            new ResourceLocation("echo_of_nothingness", "geo/eon_nothing.geo.json");
    private static final ResourceLocation TEX =
            new ResourceLocation("echo_of_nothingness", "textures/entity/eon_nothing.png");
    private static final ResourceLocation ANIM =
            new ResourceLocation("echo_of_nothingness", "animations/eon_nothing.animation.json");

    /**
     * The getters return shared constants built once at class load, so changing a path here
     * changes it for every EonNothingBeing at once.
     */
    @Override
    public ResourceLocation getModelResource(EonNothingBeing animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(EonNothingBeing animatable) {
        return TEX;
    }

    @Override
    public ResourceLocation getAnimationResource(EonNothingBeing animatable) {
        return ANIM;
    }
}
