/*
 * Supplies HushrotCow's GeckoLib geometry, texture and animation. The three getters return
 * constants created once at class load, and the instance argument plays no part in the result.
 */
package com.weldelio.client.model;

import com.weldelio.entity.HushrotCow;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** 异变牛 GeckoLib 模型 — 模型/纹理/动画 */
public class HushrotCowModel extends GeoModel<HushrotCow> {

    /**
     * The namespace and path are split across two lines for width only. The geometry file sits
     * directly under geo/, with no entity subfolder.
     */
    private static final ResourceLocation EON_GEO = new ResourceLocation("echo_of_nothingness",
            "geo/hushrot_cow.geo.json");
    private static final ResourceLocation EON_TEX = new ResourceLocation("echo_of_nothingness",
            "textures/entity/hushrot_cow.png");
    private static final ResourceLocation EON_ANIM = new ResourceLocation("echo_of_nothingness",
            "animations/hushrot_cow.animation.json");

    /**
     * Returns the shared instance, so repeated render calls allocate nothing.
     */
    @Override
    public ResourceLocation getModelResource(HushrotCow animatable) {
        return EON_GEO;
    }

    @Override
    public ResourceLocation getTextureResource(HushrotCow animatable) {
        return EON_TEX;
    }

    @Override
    public ResourceLocation getAnimationResource(HushrotCow animatable) {
        return EON_ANIM;
    }

    public static final String EON_C155_MODEL = "EONC177MODEL";
}
