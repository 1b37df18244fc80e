/*
 * Maps every ShadowHunterClone to one fixed set of GeckoLib assets; the animatable parameter is
 * never used.
 */
package com.weldelio.client.model;

import com.weldelio.entity.ShadowHunterClone;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ShadowHunterCloneModel extends GeoModel<ShadowHunterClone> {
	/**
	 * Unlike the afterimage, the clone has its own shadow_hunter_clone geometry, texture and
	 * animation files, each under an entity/ subfolder of echo_of_nothingness.
	 */
	private static final ResourceLocation MODEL = new ResourceLocation("echo_of_nothingness", "geo/entity/shadow_hunter_clone.geo.json");
	private static final ResourceLocation TEXTURE = new ResourceLocation("echo_of_nothingness", "textures/entity/shadow_hunter_clone.png");
	private static final ResourceLocation ANIMATION = new ResourceLocation("echo_of_nothingness", "animations/entity/shadow_hunter_clone.animation.json");

	@Override public ResourceLocation getModelResource(ShadowHunterClone animatable) { return MODEL; }
	@Override public ResourceLocation getTextureResource(ShadowHunterClone animatable) { return TEXTURE; }
	@Override public ResourceLocation getAnimationResource(ShadowHunterClone animatable) { return ANIMATION; }
}
