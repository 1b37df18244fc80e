// Stand-in for Minecraft's net.minecraft.client.resources.model.ModelManager.
package net.minecraft.client.resources.model;

public class ModelManager {
    private final BakedModel missing = new BakedModel() {};
    public BakedModel m_119422_(ModelResourceLocation location) { return missing; }
    public BakedModel m_119409_() { return missing; }
}
