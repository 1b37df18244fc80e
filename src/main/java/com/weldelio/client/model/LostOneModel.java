/*
 * Points GeckoLib at the LostOne assets by returning the same three fixed resource locations for
 * any instance passed in. No state is kept beyond those constants.
 */
package com.weldelio.client.model;

import com.weldelio.entity.LostOne;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class LostOneModel extends GeoModel<LostOne> {
    /**
     * Geometry and animation sit directly under geo/ and animations/, while the texture is under
     * textures/entity/; each path must match where its file actually lives.
     */
    private static final ResourceLocation MODEL =
            new ResourceLocation("echo_of_nothingness", "geo/lost_one.geo.json");

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("echo_of_nothingness", "textures/entity/lost_one.png");

    private static final ResourceLocation ANIMATIONS =
            new ResourceLocation("echo_of_nothingness", "animations/lost_one.animation.json");

    @Override
    public ResourceLocation getModelResource(LostOne animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(LostOne animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(LostOne animatable) {
        return ANIMATIONS;
    }
}
