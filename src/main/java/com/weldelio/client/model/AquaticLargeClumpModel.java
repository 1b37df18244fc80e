/*
 * Maps every AquaticLargeVoidClump to one GeckoLib geometry, texture and animation location,
 * whatever instance is passed in.
 */
package com.weldelio.client.model;

import com.weldelio.entity.AquaticLargeVoidClump;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class AquaticLargeClumpModel extends GeoModel<AquaticLargeVoidClump> {

    /**
     * Geometry is read from geo/entity/ and animations from animations/entity/, both in the
     * echo_of_nothingness namespace, and each location is built once at class load.
     */
    private static final ResourceLocation MODEL =
            new ResourceLocation("echo_of_nothingness", "geo/entity/aquatic_large_clump.geo.json");
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("echo_of_nothingness", "textures/entity/aquatic_large_clump.png");
    private static final ResourceLocation ANIM =
            new ResourceLocation("echo_of_nothingness", "animations/entity/aquatic_large_clump.animation.json");

    /**
     * The getters return shared constants, so changing a path here changes it for every clump.
     */
    @Override
    public ResourceLocation getModelResource(AquaticLargeVoidClump animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(AquaticLargeVoidClump animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(AquaticLargeVoidClump animatable) {
        return ANIM;
    }
}
