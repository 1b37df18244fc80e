// Stand-in for Minecraft's net.minecraft.client.renderer.ShaderInstance.
package net.minecraft.client.renderer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.IOException;
import java.io.Reader;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

/** Reads the program json under shaders/core and finds the vertex and fragment programs it names; compiles nothing (no GL here). */
public class ShaderInstance {
    public ShaderInstance(ResourceProvider provider, ResourceLocation name, VertexFormat format) throws IOException {
        JsonObject json;
        try (Reader reader = provider.getResourceOrThrow(core(name, ".json")).openAsReader()) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        provider.getResourceOrThrow(core(new ResourceLocation(json.get("vertex").getAsString()), ".vsh"));
        provider.getResourceOrThrow(core(new ResourceLocation(json.get("fragment").getAsString()), ".fsh"));
    }

    private static ResourceLocation core(ResourceLocation name, String suffix) {
        return new ResourceLocation(name.m_135827_(), "shaders/core/" + name.m_135815_() + suffix);
    }
}
