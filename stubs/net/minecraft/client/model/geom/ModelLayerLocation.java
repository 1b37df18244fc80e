// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelLayerLocation.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public final class ModelLayerLocation {
    /**
     * Keeps neither argument; Minecraft stores both for equality.
     */
    public ModelLayerLocation(ResourceLocation model, String layer) {}
}
