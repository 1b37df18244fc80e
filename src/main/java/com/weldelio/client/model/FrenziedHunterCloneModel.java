/*
 * Gives the clone entity the same geometry, texture and animation locations as
 * FrenziedHunterModel, so clone and original render identically. Each getter returns a fixed
 * constant, whatever instance is passed.
 */
package com.weldelio.client.model;

import com.weldelio.entity.FrenziedHunterClone;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** 疯狂猎手分身 — 与本体共用模型/纹理/动画资源。 */
public class FrenziedHunterCloneModel extends GeoModel<FrenziedHunterClone> {

    public static final String EONM283_CMODEL = "EONM283CMODEL";

    /**
     * These paths copy the strings in FrenziedHunterModel rather than referring to its constants.
     * Any change to the hunter's asset paths must be made in both classes.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("echo_of_nothingness", "geo/frenzied_hunter.geo.json");
    private static final ResourceLocation TEX = new ResourceLocation("echo_of_nothingness", "textures/entity/frenzied_hunter.png");
    private static final ResourceLocation ANIM = new ResourceLocation("echo_of_nothingness", "animations/frenzied_hunter.animation.json");

    @Override
    public ResourceLocation getModelResource(FrenziedHunterClone animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(FrenziedHunterClone animatable) {
        return TEX;
    }

    @Override
    public ResourceLocation getAnimationResource(FrenziedHunterClone animatable) {
        // The clone plays clips from the original's animation file, so clip names must exist
        // there.
        return ANIM;
    }
}
