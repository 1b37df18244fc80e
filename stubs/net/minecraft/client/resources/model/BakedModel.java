// Stand-in for Minecraft's net.minecraft.client.resources.model.BakedModel.
package net.minecraft.client.resources.model;

public interface BakedModel {
}
