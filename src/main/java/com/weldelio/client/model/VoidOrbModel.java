/*
 * Provides GeckoLib with the fixed resources for rendering a VoidOrb. Each getter returns a static
 * location built once, so every orb shares a single model, texture and animation file.
 */
package com.weldelio.client.model;

import com.weldelio.entity.VoidOrb;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class VoidOrbModel extends GeoModel<VoidOrb>
{
    public static final String EON_C194_ORBM = "EONC177ORBM";

    /**
     * Geometry and animation live directly under geo/ and animations/ rather than an entity
     * subfolder; only the texture uses textures/entity/.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("echo_of_nothingness", "geo/void_orb.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("echo_of_nothingness", "textures/entity/void_orb.png");
    private static final ResourceLocation ANIMATIONS = new ResourceLocation("echo_of_nothingness", "animations/void_orb.animation.json");

    @Override
    public ResourceLocation getModelResource(VoidOrb animatable)
    {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(VoidOrb animatable)
    {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(VoidOrb animatable)
    {
        return ANIMATIONS;
    }
}
