/*
 * Registers the renderer for the entity type held in HushrotCowContent.TYPE on the client mod bus.
 */
package com.weldelio.client;

import com.weldelio.client.renderer.HushrotCowRenderer;
import com.weldelio.registry.HushrotCowContent;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class HushrotCowClient {
    public static final String EON_C155_CLIENT = "EONC177CLIENT";

    private HushrotCowClient() {}

    @SubscribeEvent
    public static void onRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // TYPE is a plain static field rather than a registry holder, so registration is skipped
        // while it is unassigned instead of passing null to the event.
        if (HushrotCowContent.TYPE != null) {
            event.registerEntityRenderer(HushrotCowContent.TYPE, HushrotCowRenderer::new);
        }
    }
}
