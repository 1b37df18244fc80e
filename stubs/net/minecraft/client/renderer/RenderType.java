// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    public RenderType(String name) { super(name); }

    /**
     * Each call builds a new instance that only carries a name, ignoring texture, format and
     * state; Minecraft returns shared instances that bind the texture.
     */
    private static RenderType of(String name) { return new RenderType(name) {}; }

    public static RenderType m_110463_() { return of("cutout"); }
    public static RenderType m_110502_() { return of("lightning"); }
    public static RenderType m_234338_(ResourceLocation texture) { return of("entity_translucent_emissive"); }
    public static RenderType m_110458_(ResourceLocation texture) { return of("entity_cutout_no_cull"); }
    public static RenderType m_110473_(ResourceLocation texture) { return of("entity_translucent"); }
    public static RenderType m_110488_(ResourceLocation texture) { return of("eyes"); }
    public static RenderType m_110436_(ResourceLocation texture, float u, float v) { return of("energy_swirl"); }
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean crumbling, boolean sort, CompositeState state) { return of(name); }

    public static final class CompositeState {
        public static CompositeStateBuilder m_110628_() { return new CompositeStateBuilder(); }

        public static class CompositeStateBuilder {
            /**
             * Every setter discards its shard and m_110691_ returns an empty state, where
             * Minecraft's records them.
             */
            public CompositeStateBuilder m_173292_(RenderStateShard.ShaderStateShard s) { return this; }
            public CompositeStateBuilder m_173290_(RenderStateShard.TextureStateShard s) { return this; }
            public CompositeStateBuilder m_110685_(RenderStateShard.TransparencyStateShard s) { return this; }
            public CompositeStateBuilder m_110687_(RenderStateShard.WriteMaskStateShard s) { return this; }
            public CompositeStateBuilder m_110661_(RenderStateShard.CullStateShard s) { return this; }
            public CompositeStateBuilder m_110671_(RenderStateShard.LightmapStateShard s) { return this; }
            public CompositeStateBuilder m_110677_(RenderStateShard.OverlayStateShard s) { return this; }
            public CompositeState m_110691_(boolean outline) { return new CompositeState(); }
        }
    }
}
