/*
 * Lets GeckoLib's DefaultedEntityGeoModel derive the model, texture and animation locations from
 * the single reality_rift id.
 */
package com.weldelio.client.model;

import com.weldelio.entity.RealityRift;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;

public class RealityRiftModel extends DefaultedEntityGeoModel<RealityRift> {
	public RealityRiftModel() {
		super(new ResourceLocation("echo_of_nothingness", "reality_rift"));
	}
}
