/*
 * Client setup on the mod event bus that attaches a particle provider to the DREAMSTILL_SMOKE
 * particle type and a render layer to the DREAMSTILL_LOTUS block; each handler runs once when
 * Forge fires its event.
 */
package com.weldelio.client;

import com.weldelio.client.particle.DreamstillSmokeParticle;
import com.weldelio.registry.DreamstillParticles;
import com.weldelio.registry.ModBlocks;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class DreamstillClientSetup {

    private DreamstillClientSetup() {
    }

    @SubscribeEvent
    public static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
        // Provider::new receives the sprite set Forge builds for this particle type, so every
        // smoke particle draws from that type's sprites.
        event.registerSpriteSet(DreamstillParticles.DREAMSTILL_SMOKE.get(), DreamstillSmokeParticle.Provider::new);
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the layer change so it runs on the main thread, outside the parallel
        // client setup event.
        event.enqueueWork(() ->
                ItemBlockRenderTypes.setRenderLayer(ModBlocks.DREAMSTILL_LOTUS.get(), RenderType.m_110463_())
        );
    }

}
