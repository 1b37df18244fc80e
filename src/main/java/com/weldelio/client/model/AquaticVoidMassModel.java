/*
 * Tells GeckoLib where to find the geometry, texture and animation for an AquaticVoidMass. Each of
 * the three getters ignores its argument and returns a fixed constant, so every instance renders
 * with the same assets.
 */
package com.weldelio.client.model;

import com.weldelio.entity.AquaticVoidMass;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class AquaticVoidMassModel extends GeoModel<AquaticVoidMass> {
    /**
     * These paths resolve under assets/echo_of_nothingness/, with geometry and animations in
     * entity subfolders. The location is built once when the class loads, so render calls allocate
     * nothing.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("echo_of_nothingness", "geo/entity/aquatic_void_mass.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("echo_of_nothingness", "textures/entity/aquatic_void_mass.png");
    private static final ResourceLocation ANIM = new ResourceLocation("echo_of_nothingness", "animations/entity/aquatic_void_mass.animation.json");

    @Override
    public ResourceLocation getModelResource(AquaticVoidMass animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(AquaticVoidMass animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(AquaticVoidMass animatable) {
        return ANIM;
    }
}
