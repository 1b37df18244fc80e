/*
 * Supplies GeckoLib with fixed geometry, texture and animation locations for AbyssalWalker. Each
 * getter ignores its argument and returns the same constant, so every AbyssalWalker shares one
 * model, skin and animation set.
 */
package com.weldelio.client.model;

import com.weldelio.entity.AbyssalWalker;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class AbyssalWalkerModel extends GeoModel<AbyssalWalker> {

    public static final String EONM434 = "EONM434MODEL";

    /**
     * All three locations are in the echo_of_nothingness namespace. The geometry file sits
     * directly under geo/, not in a subfolder.
     */
    private static final ResourceLocation GEO = new ResourceLocation(
            "echo_of_nothingness", "geo/abyssal_walker.geo.json");
    private static final ResourceLocation TEX = new ResourceLocation(
            "echo_of_nothingness", "textures/entity/abyssal_walker.png");
    private static final ResourceLocation ANIM = new ResourceLocation(
            "echo_of_nothingness", "animations/entity/abyssal_walker.animation.json");

    @Override
    public ResourceLocation getModelResource(AbyssalWalker animatable) {
        return GEO;
    }

    @Override
    public ResourceLocation getTextureResource(AbyssalWalker animatable) {
        return TEX;
    }

    @Override
    public ResourceLocation getAnimationResource(AbyssalWalker animatable) {
        return ANIM;
    }
}
