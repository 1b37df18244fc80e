/*
 * Hands GeckoLib the geometry, texture and animation files used to draw a VoidWormhole. All three
 * getters return the same static constants whatever entity is passed, so no per-instance asset
 * choice happens here.
 */
package com.weldelio.client.model;

import com.weldelio.entity.VoidWormhole;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class VoidWormholeModel extends GeoModel<VoidWormhole> {

    /**
     * Resolves to assets/echo_of_nothingness/geo/void_wormhole.geo.json; the bone names in that
     * file are what the animation file below animates.
     */
    private static final ResourceLocation MODEL =
            new ResourceLocation("echo_of_nothingness", "geo/void_wormhole.geo.json");

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("echo_of_nothingness", "textures/entity/void_wormhole.png");

    private static final ResourceLocation ANIMATIONS =
            new ResourceLocation("echo_of_nothingness", "animations/void_wormhole.animation.json");

    @Override
    public ResourceLocation getModelResource(VoidWormhole animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(VoidWormhole animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(VoidWormhole animatable) {
        return ANIMATIONS;
    }
}
