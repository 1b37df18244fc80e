// Stand-in for Minecraft's net.minecraft.client.resources.model.ModelResourceLocation.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public class ModelResourceLocation extends ResourceLocation {
    public ModelResourceLocation(ResourceLocation location, String variant) { super(location.m_135827_(), location.m_135815_()); }
}
