// Stand-in for Forge's net.minecraftforge.client.ForgeHooksClient.
package net.minecraftforge.client;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.IEventBus;

/** Host side of the client start: fires the client registration events on the mod bus and builds what they register. */
public final class ForgeHooksClient {
    public static final Map<EntityType<?>, EntityRenderer<?>> ENTITY_RENDERERS = new LinkedHashMap<>();
    public static final Map<BlockEntityType<?>, BlockEntityRenderer<?>> BLOCK_ENTITY_RENDERERS = new LinkedHashMap<>();
    public static final Map<String, EntityRenderer<? extends Player>> SKINS = new LinkedHashMap<>();
    public static final Map<ParticleType<?>, ParticleProvider<?>> PARTICLE_PROVIDERS = new LinkedHashMap<>();
    public static final Map<Block, BlockColor> BLOCK_COLORS = new LinkedHashMap<>();
    public static List<KeyMapping> keyMappings = List.of();

    /**
     * Hands back one blank sprite for every age and random draw, unlike the game's sprite sets,
     * which pick among a particle's loaded sprites.
     */
    private static final SpriteSet SPRITES = new SpriteSet() {
        private final TextureAtlasSprite sprite = new TextureAtlasSprite();
        @Override public TextureAtlasSprite m_5819_(int age, int lifetime) { return sprite; }
        @Override public TextureAtlasSprite m_213979_(RandomSource random) { return sprite; }
    };

    private ForgeHooksClient() {}

    public static void loadClient(IEventBus modBus) {
        var renderers = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(renderers);
        // Each provider gets a Context built with no arguments, whereas the game's Context carries
        // the renderer dispatcher, model set and font.
        renderers.entityRenderers.forEach((type, p) -> ENTITY_RENDERERS.put(type, p.m_174009_(new EntityRendererProvider.Context())));
        renderers.blockEntityRenderers.forEach((type, p) -> BLOCK_ENTITY_RENDERERS.put(type, p.m_173570_(new BlockEntityRendererProvider.Context())));
        SKINS.put("default", new PlayerRenderer(new EntityRendererProvider.Context(), false));
        SKINS.put("slim", new PlayerRenderer(new EntityRendererProvider.Context(), true));
        modBus.post(new EntityRenderersEvent.AddLayers(SKINS));
        var particles = new RegisterParticleProvidersEvent();
        modBus.post(particles);
        particles.spriteSets.forEach((type, reg) -> PARTICLE_PROVIDERS.put(type, reg.m_107419_(SPRITES)));
        var keys = new RegisterKeyMappingsEvent();
        modBus.post(keys);
        keyMappings = List.copyOf(keys.keyMappings);
        var colors = new RegisterColorHandlersEvent.Block();
        modBus.post(colors);
        BLOCK_COLORS.putAll(colors.colors);
        // Fired once here, while Forge fires RegisterShadersEvent again on every resource reload.
        modBus.post(new RegisterShadersEvent(Minecraft.m_91087_().m_91098_()));
        var models = new ModelEvent.RegisterAdditional();
        modBus.post(models);
        Minecraft.m_91087_().m_91304_().bake(models.models);
    }
}
