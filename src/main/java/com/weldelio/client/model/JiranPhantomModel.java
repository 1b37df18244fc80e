/*
 * Tells GeckoLib where to find the geometry, texture and animation files used to draw a
 * JiranPhantom. Each getter ignores the entity passed in and returns a constant built once at
 * class load, so every JiranPhantom renders with the same three assets.
 */
package com.weldelio.client.model;

import com.weldelio.entity.JiranPhantom;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class JiranPhantomModel extends GeoModel<JiranPhantom> {
    // 模型
    private static final ResourceLocation MODEL =
            new ResourceLocation("echo_of_nothingness", "geo/entity/jiran_phantom.geo.json");

    // 贴图
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("echo_of_nothingness", "textures/entity/jiran_phantom.png");

    // 动画
    private static final ResourceLocation ANIM =
            new ResourceLocation("echo_of_nothingness", "animations/entity/jiran_phantom.animation.json");

    @Override
    public ResourceLocation getModelResource(JiranPhantom animatable) { return MODEL; }

    @Override
    public ResourceLocation getTextureResource(JiranPhantom animatable) { return TEXTURE; }

    @Override
    public ResourceLocation getAnimationResource(JiranPhantom animatable) { return ANIM; }
}
