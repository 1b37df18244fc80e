// Stand-in for Minecraft's net.minecraft.client.renderer.ItemBlockRenderTypes.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.Block;

public class ItemBlockRenderTypes {
    public static final Map<Block, RenderType> TYPES = new HashMap<>();
    public static void setRenderLayer(Block block, RenderType type) { TYPES.put(block, type); }
}
