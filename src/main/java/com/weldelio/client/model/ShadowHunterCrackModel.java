/*
 * Gives GeckoLib constant model, texture and animation locations for ShadowHunterCrack, so every
 * crack instance renders from the same files.
 */
package com.weldelio.client.model;

import com.weldelio.entity.ShadowHunterCrack;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ShadowHunterCrackModel extends GeoModel<ShadowHunterCrack> {
	/**
	 * All three paths follow the geo/entity, textures/entity and animations/entity layout under
	 * the shadow_hunter_crack name. Renaming an asset file means changing its constant here.
	 */
	private static final ResourceLocation MODEL = new ResourceLocation("echo_of_nothingness", "geo/entity/shadow_hunter_crack.geo.json");
	private static final ResourceLocation TEXTURE = new ResourceLocation("echo_of_nothingness", "textures/entity/shadow_hunter_crack.png");
	private static final ResourceLocation ANIMATION = new ResourceLocation("echo_of_nothingness", "animations/entity/shadow_hunter_crack.animation.json");

	@Override public ResourceLocation getModelResource(ShadowHunterCrack animatable) { return MODEL; }
	@Override public ResourceLocation getTextureResource(ShadowHunterCrack animatable) { return TEXTURE; }
	@Override public ResourceLocation getAnimationResource(ShadowHunterCrack animatable) { return ANIMATION; }
}
