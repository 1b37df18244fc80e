/*
 * Maps JiranAbomination to one set of GeckoLib assets. The renderer calls the three getters, and
 * each returns a static location that does not depend on the instance, so appearance differences
 * must come from elsewhere.
 */
package com.weldelio.client.model;

import com.weldelio.entity.JiranAbomination;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib模型引用
 * 
 * - 模型文件：geo/entity/jiran_abomination.geo.json
 * - 纹理文件：textures/entity/jiran_abomination.png
 * - 动画文件：animations/entity/jiran_abomination.animation.json
 */
public class JiranAbominationModel extends GeoModel<JiranAbomination> {

    /**
     * Geometry and animations live in entity subfolders here. Moving the files to the flat geo/
     * layout used by other models would require changing these paths.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("echo_of_nothingness", "geo/entity/jiran_abomination.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("echo_of_nothingness", "textures/entity/jiran_abomination.png");
    private static final ResourceLocation ANIMATIONS = new ResourceLocation("echo_of_nothingness", "animations/entity/jiran_abomination.animation.json");

    @Override
    public ResourceLocation getModelResource(JiranAbomination animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(JiranAbomination animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(JiranAbomination animatable) {
        // The argument is ignored, so all abominations read clips from this single file.
        return ANIMATIONS;
    }
}
