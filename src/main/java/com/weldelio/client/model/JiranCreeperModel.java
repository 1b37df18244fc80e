/*
 * Points GeckoLib at the geometry, texture and animation for JiranCreeper. Each getter ignores the
 * instance and returns a constant created once when the class loads.
 */
package com.weldelio.client.model;

import com.weldelio.entity.JiranCreeper;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib模型引用
 * 
 * - 模型文件：geo/entity/jiran_creeper.geo.json
 * - 纹理文件：textures/entity/jiran_creeper.png
 * - 动画文件：animations/entity/jiran_creeper.animation.json
 */
public class JiranCreeperModel extends GeoModel<JiranCreeper> {

    /**
     * Uses entity subfolders, unlike GiantJiranCreeperModel's flat paths. The two creepers
     * therefore do not share any asset file, even though their names are similar.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("echo_of_nothingness", "geo/entity/jiran_creeper.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("echo_of_nothingness", "textures/entity/jiran_creeper.png");
    private static final ResourceLocation ANIMATIONS = new ResourceLocation("echo_of_nothingness", "animations/entity/jiran_creeper.animation.json");

    @Override
    public ResourceLocation getModelResource(JiranCreeper animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(JiranCreeper animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(JiranCreeper animatable) {
        // A single animation file serves every creeper of this type.
        return ANIMATIONS;
    }
}
