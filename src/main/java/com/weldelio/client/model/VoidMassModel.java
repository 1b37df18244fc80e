/*
 * Tells GeckoLib which geometry, texture and animation files draw a VoidMass. The locations are
 * constants created at class load and returned for any instance, so all VoidMass entities share
 * them.
 */
package com.weldelio.client.model;

import com.weldelio.entity.VoidMass;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class VoidMassModel extends GeoModel<VoidMass> {

    /**
     * The asset base name here is voidmass, with no underscore; ResourceLocation paths are
     * case-sensitive and lowercase-only, so each path must match its file name exactly.
     */
    private static final ResourceLocation MODEL =
            new ResourceLocation("echo_of_nothingness", "geo/entity/voidmass.geo.json");

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("echo_of_nothingness", "textures/entity/voidmass.png");

    // 动画资源：animations/entity/voidmass.animation.json
    private static final ResourceLocation ANIMATIONS =
            new ResourceLocation("echo_of_nothingness", "animations/entity/voidmass.animation.json");

    @Override
    public ResourceLocation getModelResource(VoidMass animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(VoidMass animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(VoidMass animatable) {
        return ANIMATIONS;
    }
}
