/*
 * Returns the same three asset locations for every ShadowHunter, whatever instance is passed.
 */
package com.weldelio.client.model;

import com.weldelio.entity.ShadowHunter;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * 魂狩者模型：加载 shadow_hunter.geo.json 与贴图、动画文件。
 */
public class ShadowHunterModel extends GeoModel<ShadowHunter> {
	/**
	 * ShadowHunterAfterimageModel refers to these exact paths, so moving or renaming these files
	 * must be mirrored there as well.
	 */
	private static final ResourceLocation MODEL = new ResourceLocation("echo_of_nothingness", "geo/entity/shadow_hunter.geo.json");
	private static final ResourceLocation TEXTURE = new ResourceLocation("echo_of_nothingness", "textures/entity/shadow_hunter.png");
	private static final ResourceLocation ANIMATION = new ResourceLocation("echo_of_nothingness", "animations/entity/shadow_hunter.animation.json");

	@Override public ResourceLocation getModelResource(ShadowHunter animatable) { return MODEL; }
	@Override public ResourceLocation getTextureResource(ShadowHunter animatable) { return TEXTURE; }
	@Override public ResourceLocation getAnimationResource(ShadowHunter animatable) { return ANIMATION; }
}
