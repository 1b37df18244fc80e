/*
 * Supplies HushrotSheep's geometry, texture and animation to GeckoLib. Each getter returns a
 * constant built at class load, and the sheep passed in is never read.
 */
package com.weldelio.client.model;

import com.weldelio.entity.HushrotSheep;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** 异变羊 GeckoLib 模型 — 模型/纹理/动画 */
public class HushrotSheepModel extends GeoModel<HushrotSheep> {

    public static final String EON_C175_MODEL = "EONC177SHEEPMODEL";

    /**
     * Geometry and animations sit directly under geo/ and animations/, matching the cow and pig
     * models rather than the entity-subfolder layout.
     */
    private static final ResourceLocation EON_GEO = new ResourceLocation("echo_of_nothingness",
            "geo/hushrot_sheep.geo.json");
    private static final ResourceLocation EON_TEX = new ResourceLocation("echo_of_nothingness",
            "textures/entity/hushrot_sheep.png");
    private static final ResourceLocation EON_ANIM = new ResourceLocation("echo_of_nothingness",
            "animations/hushrot_sheep.animation.json");

    @Override
    public ResourceLocation getModelResource(HushrotSheep animatable) {
        // Returns the shared location. A missing file surfaces only when GeckoLib tries to load
        // it.
        return EON_GEO;
    }

    @Override
    public ResourceLocation getTextureResource(HushrotSheep animatable) {
        return EON_TEX;
    }

    @Override
    public ResourceLocation getAnimationResource(HushrotSheep animatable) {
        // Every sheep gets this file, since no per-instance choice is made.
        return EON_ANIM;
    }
}
