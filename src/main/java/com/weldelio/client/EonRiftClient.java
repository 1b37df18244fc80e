/*
 * Client registration for the reality rift. It binds RealityRiftRenderer to the REALITY_RIFT
 * entity type and attaches one particle provider to three rift particle types.
 */
package com.weldelio.client;

import com.weldelio.client.particle.RiftParticle;
import com.weldelio.client.renderer.RealityRiftRenderer;
import com.weldelio.registry.EonRiftContent;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class EonRiftClient {

    public static final String EONRIFT_CLIENT = "EONRIFT_CLIENT";

    private EonRiftClient() {}

    @SubscribeEvent
    public static void onRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // REALITY_RIFT.get() is called without a null guard, so the entity type must already be
        // registered when this event fires.
        event.registerEntityRenderer(EonRiftContent.REALITY_RIFT.get(), RealityRiftRenderer::new);
    }

    @SubscribeEvent
    public static void onParticleProviders(RegisterParticleProvidersEvent event) {
        // All three rift particle types share RiftParticle.Provider. They differ only in the
        // sprite set Forge supplies for each type.
        event.registerSpriteSet(EonRiftContent.riftParticle1(), RiftParticle.Provider::new);
        event.registerSpriteSet(EonRiftContent.riftParticle2(), RiftParticle.Provider::new);
        event.registerSpriteSet(EonRiftContent.riftParticle3(), RiftParticle.Provider::new);
    }
}
