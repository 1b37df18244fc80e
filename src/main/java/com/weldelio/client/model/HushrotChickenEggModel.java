/*
 * Returns fixed GeckoLib geometry, texture and animation locations for every HushrotChickenEgg.
 */
package com.weldelio.client.model;

import com.weldelio.entity.HushrotChickenEgg;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class HushrotChickenEggModel extends GeoModel<HushrotChickenEgg> {

    /**
     * Each location is created once at class load in the echo_of_nothingness namespace and shared
     * by every egg.
     */
    private static final ResourceLocation G = new ResourceLocation(
            "echo_of_nothingness", "geo/hushrot_chicken_egg.geo.json");
    private static final ResourceLocation T = new ResourceLocation(
            "echo_of_nothingness", "textures/entity/hushrot_chicken_egg.png");
    /**
     * The animation location names hushrot_chicken.animation.json, so the egg's animations come
     * from the file of that name.
     */
    private static final ResourceLocation A = new ResourceLocation(
            "echo_of_nothingness", "animations/hushrot_chicken.animation.json");

    @Override
    public ResourceLocation getModelResource(HushrotChickenEgg animatable) {
        return G;
    }

    @Override
    public ResourceLocation getTextureResource(HushrotChickenEgg animatable) {
        return T;
    }

    @Override
    public ResourceLocation getAnimationResource(HushrotChickenEgg animatable) {
        return A;
    }
}
