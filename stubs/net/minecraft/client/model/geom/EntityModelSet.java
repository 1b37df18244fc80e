// Stand-in for Minecraft's net.minecraft.client.model.geom.EntityModelSet.
package net.minecraft.client.model.geom;

public class EntityModelSet {
    /**
     * Always a new empty part; Minecraft bakes the layer and throws if it is unregistered.
     */
    public ModelPart m_171103_(ModelLayerLocation layer) { return new ModelPart(); }
}
