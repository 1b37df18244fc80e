/*
 * Maps LargeVoidClump to its GeckoLib assets: one geometry file, one texture and one animation
 * file, all under the entity subfolder of the echo_of_nothingness namespace. The three getters
 * return shared constants and never read the instance, so no clump can have its own look.
 */
package com.weldelio.client.model;

import com.weldelio.entity.LargeVoidClump;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class LargeVoidClumpModel extends GeoModel<LargeVoidClump> {

    /**
     * Built once when the class initializes; ResourceLocation rejects uppercase and other
     * disallowed path characters, so a bad path here fails at that first load.
     */
    private static final ResourceLocation MODEL =
            new ResourceLocation("echo_of_nothingness", "geo/entity/large_void_clump.geo.json");

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("echo_of_nothingness", "textures/entity/large_void_clump.png");

    private static final ResourceLocation ANIMATIONS =
            new ResourceLocation("echo_of_nothingness", "animations/entity/large_void_clump.animation.json");

    @Override
    public ResourceLocation getModelResource(LargeVoidClump animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(LargeVoidClump animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(LargeVoidClump animatable) {
        return ANIMATIONS;
    }
}
