/*
 * Binds the two acid entity types from ModEntities, the orb and the cloud, to their renderers when
 * Forge fires the client renderer-registration event on the mod bus.
 */
package com.weldelio.client;

import com.weldelio.client.renderer.HushrotAcidCloudRenderer;
import com.weldelio.client.renderer.HushrotAcidOrbRenderer;
import com.weldelio.registry.ModEntities;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class FusionClient {

    public static final String EONM254_CLI = "EONM254CLI";

    private FusionClient() {}

    @SubscribeEvent
    public static void onRenderers254(EntityRenderersEvent.RegisterRenderers e) {
        // get() resolves each registry holder when the event runs, and each renderer constructor
        // reference serves as the factory that receives the renderer context.
        e.registerEntityRenderer(ModEntities.HUSHROT_ACID_ORB.get(),   HushrotAcidOrbRenderer::new);
        e.registerEntityRenderer(ModEntities.HUSHROT_ACID_CLOUD.get(), HushrotAcidCloudRenderer::new);
    }
}
