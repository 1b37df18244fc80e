/*
 * Provides GeckoLib with the MadHusk geometry, texture and animation locations. The three getters
 * each return a static constant and ignore their argument, so every MadHusk shares one model, one
 * skin and one set of animations.
 */
package com.weldelio.client.model;

import com.weldelio.entity.MadHusk;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MadHuskModel extends GeoModel<MadHusk> {

    public static final String EON_C178_MHM = "EONC177MHM";

    private static final ResourceLocation MODEL =
            new ResourceLocation("echo_of_nothingness", "geo/mad_husk.geo.json");

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("echo_of_nothingness", "textures/entity/mad_husk.png");

    private static final ResourceLocation ANIMATIONS =
            new ResourceLocation("echo_of_nothingness", "animations/mad_husk.animation.json");

    /**
     * GeckoLib asks this for geometry when rendering; since the argument is never consulted,
     * per-instance variants would need logic here in place of the constant.
     */
    @Override
    public ResourceLocation getModelResource(MadHusk animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(MadHusk animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(MadHusk animatable) {
        return ANIMATIONS;
    }
}
