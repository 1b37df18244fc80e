// Stand-in for Minecraft's net.minecraft.client.renderer.ShaderInstance.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    public ShaderInstance(ResourceProvider provider, ResourceLocation name, VertexFormat format) {}
}
