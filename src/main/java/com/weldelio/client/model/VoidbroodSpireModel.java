/*
 * Supplies GeckoLib with the fixed asset locations for the VoidbroodSpire entity. Each getter
 * ignores its argument and returns a constant built at class load, so every spire shares one
 * geometry, texture and animation file.
 */
package com.weldelio.client.model;

import com.weldelio.entity.VoidbroodSpire;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class VoidbroodSpireModel extends GeoModel<VoidbroodSpire> {

    // 模型
    private static final ResourceLocation MODEL =
            new ResourceLocation("echo_of_nothingness", "geo/voidbrood_spire.geo.json");

    // 贴图
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("echo_of_nothingness", "textures/entity/voidbrood_spire.png");

    // 动画
    private static final ResourceLocation ANIMATIONS =
            new ResourceLocation("echo_of_nothingness", "animations/voidbrood_spire.animation.json");

    @Override
    public ResourceLocation getModelResource(VoidbroodSpire animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(VoidbroodSpire animatable) {
        return TEXTURE;
    }

    /**
     * Returning a constant means a spire cannot switch animation files at runtime; any variation
     * must come from the animations defined inside that single file.
     */
    @Override
    public ResourceLocation getAnimationResource(VoidbroodSpire animatable) {
        return ANIMATIONS;
    }
}
