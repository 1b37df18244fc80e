/*
 * Gives GeckoLib the same geometry, texture and animation locations for every HushrotChick,
 * whatever instance is passed.
 */
package com.weldelio.client.model;

import com.weldelio.entity.HushrotChick;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class HushrotChickModel extends GeoModel<HushrotChick> {

    /**
     * G, T and A hold the geometry, texture and animation paths in the echo_of_nothingness
     * namespace, each built once at class load.
     */
    private static final ResourceLocation G = new ResourceLocation(
            "echo_of_nothingness", "geo/hushrot_chick.geo.json");
    private static final ResourceLocation T = new ResourceLocation(
            "echo_of_nothingness", "textures/entity/hushrot_chick.png");
    private static final ResourceLocation A = new ResourceLocation(
            "echo_of_nothingness", "animations/hushrot_chick.animation.json");

    /**
     * There is no per-instance variation, because the argument is never read.
     */
    @Override
    public ResourceLocation getModelResource(HushrotChick animatable) {
        return G;
    }

    @Override
    public ResourceLocation getTextureResource(HushrotChick animatable) {
        return T;
    }

    @Override
    public ResourceLocation getAnimationResource(HushrotChick animatable) {
        return A;
    }
}
