/*
 * Registers HushrotPigRenderer for the pig entity type from ModEntities when the client
 * renderer-registration event fires on the mod bus.
 */
package com.weldelio.client;

import com.weldelio.client.renderer.HushrotPigRenderer;
import com.weldelio.registry.ModEntities;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class HushrotPigClient {

    public static final String EONM249_PIGC = "EONM249PIGC";

    private HushrotPigClient() {}

    @SubscribeEvent
    public static void onRenderers249(EntityRenderersEvent.RegisterRenderers e) {
        // The holder is resolved with get() at event time, and the constructor reference builds
        // the renderer from the supplied context.
        e.registerEntityRenderer(ModEntities.HUSHROT_PIG.get(), HushrotPigRenderer::new);
    }
}
