/*
 * Maps every CytokinesisStalk to one set of GeckoLib assets. The three getters return static
 * constants and never look at the instance, so per-entity differences cannot come from this class.
 */
package com.weldelio.client.model;

import com.weldelio.entity.CytokinesisStalk;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib模型引用
 * 
 * - 模型文件：geo/entity/cytokinesis_stalk.geo.json
 * - 纹理文件：textures/entity/cytokinesis_stalk.png
 * - 动画文件：animations/entity/cytokinesis_stalk.animation.json
 */
public class CytokinesisStalkModel extends GeoModel<CytokinesisStalk> {

    /**
     * The namespace and path must match the asset folder exactly. Geometry here sits under
     * geo/entity/, unlike models that keep their files directly under geo/.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("echo_of_nothingness", "geo/entity/cytokinesis_stalk.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("echo_of_nothingness", "textures/entity/cytokinesis_stalk.png");
    private static final ResourceLocation ANIM = new ResourceLocation("echo_of_nothingness", "animations/entity/cytokinesis_stalk.animation.json");

    @Override
    public ResourceLocation getModelResource(CytokinesisStalk animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(CytokinesisStalk animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(CytokinesisStalk animatable) {
        // The same animation file serves every stalk, because the parameter is unused.
        return ANIM;
    }
}
