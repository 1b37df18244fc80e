/*
 * Sets up client-side rendering for the mod's entities and blocks through three independent
 * handlers on the mod event bus. Each entity and construct type is bound to a renderer factory, a
 * few of them vanilla ones, and two are bound to a renderer that draws nothing. During client
 * setup, seven blocks are given one shared render layer inside enqueued work. A single block
 * colour handler tints a fixed list of blocks, starting from a fixed or biome colour and blending
 * it toward a purple-gray by the strength VoidBleedTint reports at each position.
 */
package com.weldelio.client;

import com.weldelio.client.renderer.AbyssalWalkerRenderer;
import com.weldelio.client.renderer.AquaticLargeClumpRenderer;
import com.weldelio.client.renderer.AquaticVoidMassRenderer;
import com.weldelio.client.renderer.CutEffectRenderer;
import com.weldelio.client.renderer.CystoidRenderer;
import com.weldelio.client.renderer.CytokinesisStalkRenderer;
import com.weldelio.client.renderer.EmptyShellRenderer;
import com.weldelio.client.renderer.EnderHeraldRenderer;
import com.weldelio.client.renderer.EonTestSubject2Renderer;
import com.weldelio.client.renderer.GiantJiranCreeperChargedRenderer;
import com.weldelio.client.renderer.JiranCreeperChargedRenderer;
import com.weldelio.client.renderer.JiranPhantomRenderer;
import com.weldelio.client.renderer.JiranSkeletonRenderer;
import com.weldelio.client.renderer.LargeVoidClumpRenderer;
import com.weldelio.client.renderer.ShadowHunterAfterimageRenderer;
import com.weldelio.client.renderer.ShadowHunterAuraRenderer;
import com.weldelio.client.renderer.ShadowHunterCloneRenderer;
import com.weldelio.client.renderer.ShadowHunterCrackRenderer;
import com.weldelio.client.renderer.ShadowHunterHeadRenderer;
import com.weldelio.client.renderer.ShadowHunterRenderer;
import com.weldelio.client.renderer.ShadowShockwaveRenderer;
import com.weldelio.client.renderer.ShadowSkimPhantomRenderer;
import com.weldelio.client.renderer.SkycleaverPhantomRenderer;
import com.weldelio.client.renderer.SolitudeWinterRenderer;
import com.weldelio.client.renderer.VoidAntRenderer;
import com.weldelio.client.renderer.VoidHorseflyRenderer;
import com.weldelio.client.renderer.VoidLarvaRenderer;
import com.weldelio.client.renderer.VoidMassRenderer;
import com.weldelio.client.renderer.VoidMiteRenderer;
import com.weldelio.registry.ModBlocks;
import com.weldelio.registry.ModConstructs;
import com.weldelio.registry.ModEntities;

import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemEntityRenderer;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.WitherSkullRenderer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * With the MOD bus and Dist.CLIENT, these handlers receive mod registration and lifecycle events
 * and are only loaded on the client side.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientSetup {

    // ========== 客户端渲染初始化 ==========
    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each call pairs one entity type with a renderer constructor, which the event later calls
        // with its context to build the renderer.
        event.registerEntityRenderer(ModEntities.EMPTY_SHELL_ZOMBIE.get(), EmptyShellRenderer::new);
        event.registerEntityRenderer(ModEntities.JIRAN_SKELETON.get(), JiranSkeletonRenderer::new);
        event.registerEntityRenderer(ModEntities.JIRAN_CREEPER.get(), JiranCreeperChargedRenderer::new);
        event.registerEntityRenderer(ModEntities.ENDER_HERALD.get(), EnderHeraldRenderer::new);
        event.registerEntityRenderer(ModEntities.VOID_LARVA.get(), VoidLarvaRenderer::new);
        event.registerEntityRenderer(ModEntities.VOID_MITE.get(), VoidMiteRenderer::new);
        event.registerEntityRenderer(ModEntities.JIRAN_PHANTOM.get(), JiranPhantomRenderer::new);

        // The phantom variants and the shadow hunter's parts below each get their own renderer
        // class rather than sharing one.
        event.registerEntityRenderer(ModEntities.SHADOW_SKIM_PHANTOM.get(), ShadowSkimPhantomRenderer::new);

        event.registerEntityRenderer(ModEntities.SKYCLEAVER_PHANTOM.get(), SkycleaverPhantomRenderer::new);
        event.registerEntityRenderer(ModEntities.AQUATIC_VOID_MASS.get(), AquaticVoidMassRenderer::new);
        event.registerEntityRenderer(ModEntities.SHADOW_HUNTER.get(), ShadowHunterRenderer::new);
        event.registerEntityRenderer(ModEntities.SHADOW_SHOCKWAVE.get(), ShadowShockwaveRenderer::new);
        event.registerEntityRenderer(ModEntities.SHADOW_HUNTER_CLONE.get(), ShadowHunterCloneRenderer::new);
        event.registerEntityRenderer(ModEntities.SHADOW_HUNTER_HEAD.get(), ShadowHunterHeadRenderer::new);
        event.registerEntityRenderer(ModEntities.SHADOW_HUNTER_CRACK.get(), ShadowHunterCrackRenderer::new);
        event.registerEntityRenderer(ModEntities.SHADOW_HUNTER_AURA.get(), ShadowHunterAuraRenderer::new);
        event.registerEntityRenderer(ModEntities.SHADOW_HUNTER_AFTERIMAGE.get(), ShadowHunterAfterimageRenderer::new);

        event.registerEntityRenderer(ModEntities.CUT_EFFECT.get(), CutEffectRenderer::new);

        event.registerEntityRenderer(ModEntities.AQUATIC_LARGE_CLUMP.get(), AquaticLargeClumpRenderer::new);
        event.registerEntityRenderer(ModEntities.VOID_HORSEFLY.get(), VoidHorseflyRenderer::new);
        event.registerEntityRenderer(ModEntities.VOID_ANT.get(), VoidAntRenderer::new);
        event.registerEntityRenderer(ModEntities.GIANT_JIRAN_CREEPER.get(), GiantJiranCreeperChargedRenderer::new);

        // The walker gets a full renderer, while its core, registered next, is bound to a renderer
        // that draws nothing.
        event.registerEntityRenderer(ModEntities.ABYSSAL_WALKER.get(), AbyssalWalkerRenderer::new);
        // 以下两个实体不渲染模型（NoopRenderer）。
        event.registerEntityRenderer(ModEntities.ABYSSAL_WALKER_CORE.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.EON_SHOCKWAVE.get(), NoopRenderer::new);

        event.registerEntityRenderer(ModEntities.VOIDMASS.get(), VoidMassRenderer::new);
        event.registerEntityRenderer(ModEntities.LARGE_VOID_CLUMP.get(), LargeVoidClumpRenderer::new);
        // Construct types come from ModConstructs but are registered exactly like entities.
        event.registerEntityRenderer(ModConstructs.CYTOKINESIS_STALK.get(), CytokinesisStalkRenderer::new);
        event.registerEntityRenderer(ModConstructs.CYSTOID.get(), CystoidRenderer::new);
        // Artifact is drawn like a dropped item
        event.registerEntityRenderer(ModEntities.ARTIFACT.get(), ItemEntityRenderer::new);
        event.registerEntityRenderer(ModEntities.SOLITUDE_WINTER.get(), SolitudeWinterRenderer::new);
        // The grenade and the skull reuse the vanilla ThrownItemRenderer and WitherSkullRenderer
        // instead of custom models.
        event.registerEntityRenderer(ModEntities.HOLY_GRENADE.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(ModEntities.SOLITUDE_WINTER_SKULL.get(), WitherSkullRenderer::new);
        // The last entry adds one more custom renderer for EON_TEST2, registered the same way as
        // the others.
        event.registerEntityRenderer(ModEntities.EON_TEST2.get(), EonTestSubject2Renderer::new);
    }
    @SubscribeEvent
    public static void eoN14ClientSetup(FMLClientSetupEvent event) {
        // enqueueWork runs these layer assignments on the main thread instead of during parallel
        // mod setup.
        event.enqueueWork(() -> {
            // All seven blocks receive the same layer from RenderType.m_110463_().
            ItemBlockRenderTypes.setRenderLayer(
                ModBlocks.JIRAN_VEIN.get(), RenderType.m_110463_());
            ItemBlockRenderTypes.setRenderLayer(
                ModBlocks.DEEP_DARK_VINE.get(), RenderType.m_110463_());
            ItemBlockRenderTypes.setRenderLayer(
                ModBlocks.DEEP_DARK_VINE_END.get(), RenderType.m_110463_());
            ItemBlockRenderTypes.setRenderLayer(
                ModBlocks.DEEP_DARK_LOTUS.get(), RenderType.m_110463_());
            ItemBlockRenderTypes.setRenderLayer(
                ModBlocks.SHADOW_DEVOURER_GRASS.get(), RenderType.m_110463_());
            ItemBlockRenderTypes.setRenderLayer(
                ModBlocks.SHADOW_CONE_GRASS.get(), RenderType.m_110463_());
            ItemBlockRenderTypes.setRenderLayer(
                ModBlocks.DEEP_PURPLE_LICHEN.get(), RenderType.m_110463_());
        });
    }

    // ---- Void-Bleed recolor ------------------------------------------------------
    // Grass and foliage tints fade toward a purple-gray as VoidBleedTint.strengthAt
    // rises at the block's position.
    @SubscribeEvent
    public static void eoN17BlockColors(RegisterColorHandlersEvent.Block event) {
        event.register(
            (state, level, pos, tintIndex) -> {
                // The tint index is ignored, so one handler serves every registered block.
                // Colours are stored as 0xRRGGBB.
                int base;
                // Blocks in the BlockTags.f_13035_ tag choose their base one way, and all other
                // listed blocks use BiomeColors.m_108793_.
                if (state.m_204336_(BlockTags.f_13035_)) {
                    if (state.m_60713_(Blocks.f_50051_)) {
                        // These two blocks ignore the biome and always start from a fixed colour.
                        base = 0x619961;
                    } else if (state.m_60713_(Blocks.f_50052_)) {
                        base = 0x80A755;
                    } else {
                        // Without both a level and a position, the biome lookup is skipped and a
                        // constant default is used.
                        base = (level != null && pos != null)
                            ? BiomeColors.m_108804_(level, pos) : 0x48B518;
                    }
                } else {
                    // This is the second biome lookup, with its own constant fallback when level
                    // or pos is null.
                    base = (level != null && pos != null)
                        ? BiomeColors.m_108793_(level, pos) : 0x91BD59;
                }
                // No position means no bleed lookup, so the untinted base comes back.
                if (pos == null) return base;

                float s = VoidBleedTint.strengthAt(pos);
                // Zero or negative strength leaves the colour unchanged.
                if (s <= 0f) return base;
                // Strength is scaled by 1.2 and capped at 1, so the fade is complete from about
                // 0.83 upward; for example, s = 0.5 gives t = 0.6.
                float t = Math.min(1.0f, s * 1.2f);
                // Unpack the 0xRRGGBB base.
                int r = (base >> 16) & 0xff;
                int g = (base >> 8) & 0xff;
                int b = base & 0xff;
                // Tagged blocks fade toward a lighter purple-gray than the rest.
                int kr = 0x44;
                int kg = 0x20;
                int kb = 0x40;
                if (state.m_204336_(BlockTags.f_13035_)) {
                    kr = 0x5c;
                    kg = 0x3e;
                    kb = 0x5a;
                }
                // Each channel is a linear blend, truncated by the int cast. For example, red 0x61
                // (97) blending toward 0x5c (92) at t = 0.6 gives 97 − 3 = 94.
                r = (int)(r + (kr - r) * t);
                g = (int)(g + (kg - g) * t);
                b = (int)(b + (kb - b) * t);
                // t lies in (0, 1] and both endpoints are within 0 to 255, so every channel stays
                // in byte range and repacking needs no masking.
                return (r << 16) | (g << 8) | b;
            },
            Blocks.f_50440_,
            Blocks.f_50050_,
            Blocks.f_50051_,
            Blocks.f_50052_,
            Blocks.f_50053_,
            Blocks.f_50054_,
            Blocks.f_50055_,
            Blocks.f_220838_,
            Blocks.f_152470_,
            Blocks.f_152471_,
            Blocks.f_271115_,
            Blocks.f_50034_,
            Blocks.f_50359_,
            Blocks.f_50035_,
            Blocks.f_50360_
        );
    }
}
