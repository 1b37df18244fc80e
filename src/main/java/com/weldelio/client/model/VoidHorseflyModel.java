package com.weldelio.client.model;

import com.weldelio.entity.VoidHorsefly;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Gives GeckoLib the geometry, texture and animation files for VoidHorsefly. Each getter returns a
 * static constant regardless of the instance passed in, so all horseflies look and animate alike.
 */
public class VoidHorseflyModel extends GeoModel<VoidHorsefly> {

    // 资源
    private static final ResourceLocation MODEL =
            new ResourceLocation("echo_of_nothingness", "geo/entity/void_horsefly.geo.json");

    /**
     * The texture's pixel layout must line up with the UV mapping in the geometry file above, or
     * faces will sample the wrong regions.
     */
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("echo_of_nothingness", "textures/entity/void_horsefly.png");

    private static final ResourceLocation ANIMATIONS =
            new ResourceLocation("echo_of_nothingness", "animations/entity/void_horsefly.animation.json");

    @Override
    public ResourceLocation getModelResource(VoidHorsefly animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(VoidHorsefly animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(VoidHorsefly animatable) {
        return ANIMATIONS;
    }
}
