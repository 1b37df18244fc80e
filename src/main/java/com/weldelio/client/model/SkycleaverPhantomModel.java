/*
 * Binds SkycleaverPhantom to one fixed geometry, texture and animation under echo_of_nothingness,
 * with no custom bone handling of its own.
 */
package com.weldelio.client.model;

import com.weldelio.entity.SkycleaverPhantom;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SkycleaverPhantomModel extends GeoModel<SkycleaverPhantom> {
	/**
	 * Each path uses the entity/ subfolder under geo, textures and animations, with file names
	 * built from skycleaver_phantom.
	 */
	private static final ResourceLocation MODEL = new ResourceLocation("echo_of_nothingness", "geo/entity/skycleaver_phantom.geo.json");
	private static final ResourceLocation TEXTURE = new ResourceLocation("echo_of_nothingness", "textures/entity/skycleaver_phantom.png");
	private static final ResourceLocation ANIMATION = new ResourceLocation("echo_of_nothingness", "animations/entity/skycleaver_phantom.animation.json");

	@Override public ResourceLocation getModelResource(SkycleaverPhantom animatable) { return MODEL; }
	@Override public ResourceLocation getTextureResource(SkycleaverPhantom animatable) { return TEXTURE; }
	@Override public ResourceLocation getAnimationResource(SkycleaverPhantom animatable) { return ANIMATION; }
}
