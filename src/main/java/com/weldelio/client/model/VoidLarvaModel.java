/*
 * Returns the fixed GeckoLib asset locations for VoidLarva, all under the entity subfolder. Every
 * getter ignores its argument and returns a constant.
 */
package com.weldelio.client.model;

import com.weldelio.entity.VoidLarva;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class VoidLarvaModel extends GeoModel<VoidLarva> {
    private static final ResourceLocation MODEL = new ResourceLocation("echo_of_nothingness", "geo/entity/void_larva.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("echo_of_nothingness", "textures/entity/void_larva.png");
    private static final ResourceLocation ANIMATIONS = new ResourceLocation("echo_of_nothingness", "animations/entity/void_larva.animation.json");

    /**
     * The same ResourceLocation object is returned on each call, so no new location is allocated
     * per render.
     */
    @Override
    public ResourceLocation getModelResource(VoidLarva animatable) { return MODEL; }

    @Override
    public ResourceLocation getTextureResource(VoidLarva animatable) { return TEXTURE; }

    @Override
    public ResourceLocation getAnimationResource(VoidLarva animatable) { return ANIMATIONS; }
}
