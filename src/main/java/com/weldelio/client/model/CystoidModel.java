/*
 * Supplies fixed GeckoLib resource locations for Cystoid. The renderer calls the three getters,
 * and each one returns a shared constant no matter which Cystoid it is given.
 */
package com.weldelio.client.model;

import com.weldelio.entity.Cystoid;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib模型引用
 * 
 * - 模型文件：geo/entity/cystoid.geo.json
 * - 纹理文件：textures/entity/cystoid.png
 * - 动画文件：animations/entity/cystoid.animation.json
 */
public class CystoidModel extends GeoModel<Cystoid> {

    /**
     * Built once during class initialization. The constructor rejects invalid characters, such as
     * uppercase letters, by throwing there. A path to a file that does not exist is not caught
     * here and only fails when the resource is looked up.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("echo_of_nothingness", "geo/entity/cystoid.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("echo_of_nothingness", "textures/entity/cystoid.png");
    private static final ResourceLocation ANIMATIONS = new ResourceLocation("echo_of_nothingness", "animations/entity/cystoid.animation.json");

    @Override
    public ResourceLocation getModelResource(Cystoid animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(Cystoid animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(Cystoid animatable) {
        // The argument is not read, so every Cystoid gets the same animation file.
        return ANIMATIONS;
    }
}
