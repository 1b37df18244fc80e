/*
 * Points ShadowHunterAfterimage at fixed GeckoLib assets and ignores the instance passed in.
 */
package com.weldelio.client.model;

import com.weldelio.entity.ShadowHunterAfterimage;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ShadowHunterAfterimageModel extends GeoModel<ShadowHunterAfterimage> {
	/**
	 * These three paths are the same files ShadowHunterModel uses. Afterimages therefore share the
	 * hunter's geometry, texture and animations, and any edit to those assets changes both.
	 */
	private static final ResourceLocation GEO = new ResourceLocation("echo_of_nothingness", "geo/entity/shadow_hunter.geo.json");
	private static final ResourceLocation TEX = new ResourceLocation("echo_of_nothingness", "textures/entity/shadow_hunter.png");
	private static final ResourceLocation ANIM = new ResourceLocation("echo_of_nothingness", "animations/entity/shadow_hunter.animation.json");

	@Override public ResourceLocation getModelResource(ShadowHunterAfterimage animatable) { return GEO; }
	@Override public ResourceLocation getTextureResource(ShadowHunterAfterimage animatable) { return TEX; }
	@Override public ResourceLocation getAnimationResource(ShadowHunterAfterimage animatable) { return ANIM; }
}
