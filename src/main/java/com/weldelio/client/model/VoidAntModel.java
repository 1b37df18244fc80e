/*
 * Supplies the fixed asset locations GeckoLib needs to render a VoidAnt. All three getters hand
 * back constants created once, so the argument has no effect on which files are used.
 */
package com.weldelio.client.model;

import com.weldelio.entity.VoidAnt;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class VoidAntModel extends GeoModel<VoidAnt> {
    private static final ResourceLocation MODEL =
            new ResourceLocation("echo_of_nothingness", "geo/void_ant.geo.json");

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("echo_of_nothingness", "textures/entity/void_ant.png");

    /**
     * GeckoLib reads this entity's animation definitions from this file, which must sit directly
     * under animations/ in the echo_of_nothingness assets.
     */
    private static final ResourceLocation ANIMATIONS =
            new ResourceLocation("echo_of_nothingness", "animations/void_ant.animation.json");

    @Override
    public ResourceLocation getModelResource(VoidAnt animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(VoidAnt animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(VoidAnt animatable) {
        return ANIMATIONS;
    }
}
