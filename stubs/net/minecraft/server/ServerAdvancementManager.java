// Stand-in for Minecraft's net.minecraft.server.ServerAdvancementManager: an advancement exists when its data file
// data/<namespace>/advancements/<path>.json is on the classpath.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> loaded = new HashMap<>();

    public synchronized Advancement m_136041_(ResourceLocation id) {
        return loaded.computeIfAbsent(id, k -> ServerAdvancementManager.class.getClassLoader()
                .getResource("data/" + k.m_135827_() + "/advancements/" + k.m_135815_() + ".json") != null ? new Advancement(k) : null);
    }
}
