/*
 * Registers HushrotFusionBeastRenderer for the fusion beast entity type from ModEntities during
 * the client renderer-registration event on the mod bus.
 */
package com.weldelio.client;

import com.weldelio.client.renderer.HushrotFusionBeastRenderer;
import com.weldelio.registry.ModEntities;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class HushrotFusionBeastClient {

    public static final String EONM253_BEASTC = "EONM253BEASTC";

    private HushrotFusionBeastClient() {}

    @SubscribeEvent
    public static void onRenderers253(EntityRenderersEvent.RegisterRenderers e) {
        // get() resolves the entity type from its registry holder when the event runs; the
        // renderer constructor serves as the factory.
        e.registerEntityRenderer(ModEntities.HUSHROT_FUSION_BEAST.get(), HushrotFusionBeastRenderer::new);
    }
}
