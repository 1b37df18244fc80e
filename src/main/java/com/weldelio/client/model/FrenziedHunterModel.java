/*
 * Maps every FrenziedHunter to one fixed set of GeckoLib assets. The renderer calls the three
 * getters and gets shared constants that do not depend on the instance.
 */
package com.weldelio.client.model;

import com.weldelio.entity.FrenziedHunter;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** 疯狂猎手 — 本体模型，资产与分身同源。 */
public class FrenziedHunterModel extends GeoModel<FrenziedHunter> {

    public static final String EONM283_MODEL = "EONM283MODEL";

    /**
     * Keep these identical to the clone model's locations. Editing only one class would make the
     * clone stop matching the original.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("echo_of_nothingness", "geo/frenzied_hunter.geo.json");
    private static final ResourceLocation TEX = new ResourceLocation("echo_of_nothingness", "textures/entity/frenzied_hunter.png");
    private static final ResourceLocation ANIM = new ResourceLocation("echo_of_nothingness", "animations/frenzied_hunter.animation.json");

    @Override
    public ResourceLocation getModelResource(FrenziedHunter animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(FrenziedHunter animatable) {
        return TEX;
    }

    @Override
    public ResourceLocation getAnimationResource(FrenziedHunter animatable) {
        // The animatable is not consulted, so every hunter draws from the same animation file.
        return ANIM;
    }
}
