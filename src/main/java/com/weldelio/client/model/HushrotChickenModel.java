/*
 * Gives GeckoLib fixed asset locations for HushrotChicken. Every instance gets the same model,
 * texture and animation constants, because the animatable argument is never read.
 */
package com.weldelio.client.model;

import com.weldelio.entity.HushrotChicken;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class HushrotChickenModel extends GeoModel<HushrotChicken> {
	/**
	 * The geometry and animation files sit directly under geo/ and animations/, while the texture
	 * lives under textures/entity/.
	 */
	private static final ResourceLocation MODEL = new ResourceLocation("echo_of_nothingness",
			"geo/hushrot_chicken.geo.json");

	private static final ResourceLocation TEXTURE = new ResourceLocation("echo_of_nothingness",
			"textures/entity/hushrot_chicken.png");

	private static final ResourceLocation ANIMATION = new ResourceLocation("echo_of_nothingness",
			"animations/hushrot_chicken.animation.json");

	@Override
	public ResourceLocation getModelResource(HushrotChicken animatable) {
		return MODEL;
	}

	@Override
	public ResourceLocation getTextureResource(HushrotChicken animatable) {
		return TEXTURE;
	}

	@Override
	public ResourceLocation getAnimationResource(HushrotChicken animatable) {
		return ANIMATION;
	}
}
