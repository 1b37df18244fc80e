/*
 * Maps VoidMite to its GeckoLib geometry, texture and animation files under the entity subfolder.
 * The three getters return shared constants and never look at the entity they are given.
 */
package com.weldelio.client.model;

import com.weldelio.entity.VoidMite;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class VoidMiteModel extends GeoModel<VoidMite> {

    private static final ResourceLocation MODEL =
            new ResourceLocation("echo_of_nothingness", "geo/entity/void_mite.geo.json");

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("echo_of_nothingness", "textures/entity/void_mite.png");

    private static final ResourceLocation ANIMATIONS =
            new ResourceLocation("echo_of_nothingness", "animations/entity/void_mite.animation.json");

    @Override
    public ResourceLocation getModelResource(VoidMite animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(VoidMite animatable) {
        return TEXTURE;
    }

    /**
     * Animation names played on a VoidMite are looked up in this one file; because the argument is
     * ignored, every mite draws from the same animation set.
     */
    @Override
    public ResourceLocation getAnimationResource(VoidMite animatable) {
        return ANIMATIONS;
    }
}
