/*
 * Returns constant GeckoLib asset locations for VoidSac: geometry, texture and animations. Since
 * the instance argument is never read, every sac renders identically.
 */
package com.weldelio.client.model;

import com.weldelio.entity.VoidSac;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class VoidSacModel extends GeoModel<VoidSac> {
    /**
     * Each location is created once at class initialization; an invalid character in a path would
     * fail there, not at render time.
     */
    private static final ResourceLocation MODEL =
            new ResourceLocation("echo_of_nothingness", "geo/void_sac.geo.json");

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("echo_of_nothingness", "textures/entity/void_sac.png");

    private static final ResourceLocation ANIMATIONS =
            new ResourceLocation("echo_of_nothingness", "animations/void_sac.animation.json");

    @Override
    public ResourceLocation getModelResource(VoidSac animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(VoidSac animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(VoidSac animatable) {
        return ANIMATIONS;
    }
}
