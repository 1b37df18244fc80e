/*
 * Points GeckoLib at the geometry, texture and animation for GiantJiranCreeper. Each getter
 * returns one static location and ignores the instance it is given.
 */
package com.weldelio.client.model;

import com.weldelio.entity.GiantJiranCreeper;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib模型引用
 * 
 * - 模型文件：geo/giant_jiran_creeper.geo.json
 * - 纹理文件：textures/entity/giant_jiran_creeper.png
 * - 动画文件：animations/giant_jiran_creeper.animation.json
 */
public class GiantJiranCreeperModel extends GeoModel<GiantJiranCreeper> {

    /**
     * These files sit directly under geo/ and animations/, unlike JiranCreeperModel, which uses
     * entity subfolders. The two creeper models therefore load separate files.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("echo_of_nothingness", "geo/giant_jiran_creeper.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("echo_of_nothingness", "textures/entity/giant_jiran_creeper.png");
    private static final ResourceLocation ANIMATIONS = new ResourceLocation("echo_of_nothingness", "animations/giant_jiran_creeper.animation.json");

    @Override
    public ResourceLocation getModelResource(GiantJiranCreeper animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(GiantJiranCreeper animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(GiantJiranCreeper animatable) {
        // Every giant creeper gets this same animation file, whatever its state.
        return ANIMATIONS;
    }
}
