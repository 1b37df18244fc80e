/*
 * Supplies constant GeckoLib resource locations for ShadowSkimPhantom. The passed entity is
 * ignored, so no per-instance asset choice happens here.
 */
package com.weldelio.client.model;

import com.weldelio.entity.ShadowSkimPhantom;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ShadowSkimPhantomModel extends GeoModel<ShadowSkimPhantom> {
	/**
	 * Each path must match a file in the echo_of_nothingness assets exactly, because these
	 * constants are the only place in this class where the file names appear.
	 */
	private static final ResourceLocation MODEL = new ResourceLocation("echo_of_nothingness", "geo/entity/shadow_skim_phantom.geo.json");
	private static final ResourceLocation TEXTURE = new ResourceLocation("echo_of_nothingness", "textures/entity/shadow_skim_phantom.png");
	private static final ResourceLocation ANIMATION = new ResourceLocation("echo_of_nothingness", "animations/entity/shadow_skim_phantom.animation.json");

	@Override public ResourceLocation getModelResource(ShadowSkimPhantom animatable) { return MODEL; }
	@Override public ResourceLocation getTextureResource(ShadowSkimPhantom animatable) { return TEXTURE; }
	@Override public ResourceLocation getAnimationResource(ShadowSkimPhantom animatable) { return ANIMATION; }
}
