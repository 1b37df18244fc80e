/*
 * Supplies fixed GeckoLib resource locations for JiranHunterSkeleton. The renderer calls the three
 * getters, and each returns one static constant regardless of which skeleton is passed, so every
 * instance looks and animates from the same files.
 */
package com.weldelio.client.model;

import com.weldelio.entity.JiranHunterSkeleton;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib模型引用
 * 
 * - 模型文件：geo/entity/jiran_hunter_skeleton.geo.json
 * - 纹理文件：textures/entity/jiran_hunter_skeleton.png
 * - 动画文件：animations/entity/jiran_hunter_skeleton.animation.json
 */
public class JiranHunterSkeletonModel extends GeoModel<JiranHunterSkeleton> {

    /**
     * The location is built once during class initialization. The constructor throws there on
     * invalid characters, but a wrong path to an absent file is only noticed when GeckoLib looks
     * it up.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("echo_of_nothingness", "geo/entity/jiran_hunter_skeleton.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("echo_of_nothingness", "textures/entity/jiran_hunter_skeleton.png");
    private static final ResourceLocation ANIMATIONS = new ResourceLocation("echo_of_nothingness", "animations/entity/jiran_hunter_skeleton.animation.json");

    @Override
    public ResourceLocation getModelResource(JiranHunterSkeleton animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(JiranHunterSkeleton animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(JiranHunterSkeleton animatable) {
        // The parameter is not consulted. Any per-skeleton variation in animation has to come from
        // outside this model.
        return ANIMATIONS;
    }
}
