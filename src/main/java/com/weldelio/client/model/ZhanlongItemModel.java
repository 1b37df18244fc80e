/*
 * Serves GeckoLib assets for ZhanlongArmorItem. The geometry varies per model instance, while the
 * texture and animation are shared constants.
 */
package com.weldelio.client.model;

import com.weldelio.item.ZhanlongArmorItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ZhanlongItemModel extends GeoModel<ZhanlongArmorItem> {

	private static final ResourceLocation TEXTURE = new ResourceLocation("echo_of_nothingness",
			"textures/entity/zhanlong_armor.png");

	private static final ResourceLocation ANIMATION = new ResourceLocation("echo_of_nothingness",
			"animations/entity/zhanlong_armor.animation.json");

	private final ResourceLocation geo;

	/**
	 * geoPath is used as the path under the echo_of_nothingness namespace. Separate instances can
	 * therefore load different geometry files while reusing one texture and one animation.
	 */
	public ZhanlongItemModel(String geoPath) {
		this.geo = new ResourceLocation("echo_of_nothingness", geoPath);
	}

	@Override
	public ResourceLocation getModelResource(ZhanlongArmorItem animatable) {
		return geo;
	}

	@Override
	public ResourceLocation getTextureResource(ZhanlongArmorItem animatable) {
		return TEXTURE;
	}

	@Override
	public ResourceLocation getAnimationResource(ZhanlongArmorItem animatable) {
		return ANIMATION;
	}
}
