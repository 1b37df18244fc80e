// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelPart.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

public final class ModelPart {
    private final Map<String, ModelPart> children = new HashMap<>();
}
