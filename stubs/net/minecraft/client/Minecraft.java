// Stand-in for Minecraft's net.minecraft.client.Minecraft.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    public HitResult f_91077_;
    public final Font f_91062_ = new Font();
    public final Options f_91066_ = new Options();
    public final GameRenderer f_91063_ = new GameRenderer();
    public final LevelRenderer f_91060_ = new LevelRenderer();
    public final ParticleEngine f_91061_ = new ParticleEngine();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final RenderTarget mainRenderTarget = new RenderTarget();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final ModelManager modelManager = new ModelManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    /**
     * Resources are read straight from the classpath under assets, not from Minecraft's loaded
     * resource packs.
     */
    private final ResourceManager resourceManager = location -> java.util.Optional.ofNullable(Minecraft.class.getClassLoader().getResource("assets/" + location.m_135827_() + "/" + location.m_135815_())).map(net.minecraft.server.packs.resources.Resource::new);
    public boolean paused;
    public float partialTick;

    public static Minecraft m_91087_() { return INSTANCE; }
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        // The new screen always gets 427 by 240 here; Minecraft sizes it from the window's scaled
        // size and first calls removed on the old screen.
        if (screen != null) screen.m_6575_(this, 427, 240);
    }
    public float m_91296_() { return partialTick; }
    public boolean m_91104_() { return paused; }
    public RenderBuffers m_91269_() { return renderBuffers; }
    public RenderTarget m_91385_() { return mainRenderTarget; }
    public ItemRenderer m_91291_() { return itemRenderer; }
    public BlockRenderDispatcher m_91289_() { return blockRenderer; }
    public ModelManager m_91304_() { return modelManager; }
    public EntityModelSet m_167973_() { return entityModels; }
    public BlockEntityRenderDispatcher m_167982_() { return blockEntityRenderDispatcher; }
    public ResourceManager m_91098_() { return resourceManager; }
}
