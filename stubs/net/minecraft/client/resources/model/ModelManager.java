// Stand-in for Minecraft's net.minecraft.client.resources.model.ModelManager.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public class ModelManager {
    private final BakedModel missing = new BakedModel() {};
    private final Map<ResourceLocation, BakedModel> baked = new HashMap<>();

    /** Host side of the model load: each location registered for loading gets a baked model of its own. */
    public void bake(Set<ResourceLocation> locations) { locations.forEach(l -> baked.put(l, new BakedModel() {})); }
    public BakedModel getModel(ResourceLocation location) { return baked.getOrDefault(location, missing); }
    public BakedModel m_119409_() { return missing; }
}
