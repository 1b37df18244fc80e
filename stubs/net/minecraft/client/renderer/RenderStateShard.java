// Stand-in for Minecraft's net.minecraft.client.renderer.RenderStateShard.
package net.minecraft.client.renderer;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    /**
     * Keeps no name or arguments; Minecraft's shards store setup and clear actions and run them
     * around each draw.
     */
    public RenderStateShard(String name) {}

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setup, Runnable clear) { super(name); }
    }
    public static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(boolean color, boolean depth) { super("write_mask_state"); }
    }
    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(Supplier<ShaderInstance> shader) { super("shader"); }
    }
    public static class TextureStateShard extends RenderStateShard {
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) { super("texture"); }
    }
    public static class CullStateShard extends RenderStateShard {
        public CullStateShard(boolean cull) { super("cull"); }
    }
    public static class LightmapStateShard extends RenderStateShard {
        public LightmapStateShard(boolean lightmap) { super("lightmap"); }
    }
    public static class OverlayStateShard extends RenderStateShard {
        public OverlayStateShard(boolean overlay) { super("overlay"); }
    }
}
